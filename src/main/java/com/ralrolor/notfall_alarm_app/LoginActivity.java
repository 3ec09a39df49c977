/*
 * Lets a helper register with, or withdraw from, a user who is identified by an ID code. On start
 * the screen checks connectivity, pings the server and waits for the answer, then starts GCM
 * registration if Play services are available. Both buttons validate the name and code, then ask
 * DBConnect whether the code exists. onActivityResult chains that answer either to a register
 * request or to a confirmation dialog that leads to deleteHelper. The GCM token arrives through
 * the static saveToken and is sent along with the register request, and a local broadcast reports
 * whether it reached the server.
 */
package com.ralrolor.notfall_alarm_app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralrolor.notfall_alarm_app.userdatabase.ConfigData;
import com.ralrolor.notfall_alarm_app.userdatabase.DBConnect;
import com.ralrolor.notfall_alarm_app.userdatabase.DBController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivity extends Activity
{
    public static final String TAG="LOGINACTIVITY-----"; // LOG-tag
    private AlertDialogFragment dialog;
    /**
     * The server id of the looked-up user, taken from the REQUEST_EXIST_USER result and sent with
     * register and unregister requests.
     */
    int id;
    EditText editName;
    EditText editIdCode;
    Button buttonStart;
    Button buttonDelete;
    String helperName;
    String idCode;
    /**
     * The raw ID code text, which unlike helperName is not trimmed.
     */
    String userIdCode;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    boolean fromRegister = true;
    /**
     * Written by the ping's background thread and polled by the UI thread, hence volatile: -1
     * means not yet known, 1 reachable, 0 unreachable.
     */
    volatile int serverOK = -1;

    private ProgressBar registrationProgressBar;

    protected BroadcastReceiver registrationBroadcastReceiver;
    /**
     * Stays null until saveToken is called. Because it is static, it is shared by all instances of
     * this activity.
     */
    static String token;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editName = (EditText)findViewById(R.id.editTextName);
        editIdCode = (EditText)findViewById(R.id.editTextIdcode);
        buttonStart = (Button)findViewById(R.id.Startbutton);
        buttonDelete = (Button)findViewById(R.id.Deletebutton);
        registrationProgressBar = (ProgressBar)findViewById(R.id.registrationProgressBar);

        // The cast requires the application object to be a DBController; otherwise it throws
        // ClassCastException.
        DBController controller = (DBController)getApplicationContext();
        // Only a warning: the server ping below runs regardless.
        if (!isConnectingToInternet())
        {
            Toast.makeText(getApplicationContext(), R.string.noProvider, Toast.LENGTH_LONG).show();
        }

        // Uses 1000 ms as both the connect timeout and the read timeout.
        pingURL(ConfigData.SERVER_EXISTUSER, 1000);
        // Blocks onCreate, checking every 100 ms on the UI thread, until the background ping
        // stores 0 or 1.
        while (serverOK < 0) // noch nicht ermittelt
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        // finish() does not return, so the setup below still runs before the activity closes.
        if (serverOK == 0)
        {
            Toast.makeText(getApplicationContext(), R.string.noServer, Toast.LENGTH_LONG).show();
            finish();
        }

        // Registriere die Broadcastnachricht mit deren
        // Hilfe Erfolg oder Misserfolg der Registrierung
        // zurückgemeldet wird
        registrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The bar is hidden for any registration outcome, success or failure.
                registrationProgressBar.setVisibility(ProgressBar.GONE);
                // A missing preference reads as false and is therefore reported as a failed token
                // send.
                boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ConfigData.SENT_TOKEN_TO_SERVER, false);
                if (!sentToken)
                {
                    Toast.makeText(getApplicationContext(), R.string.token_error_message, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Playservices erreichbar?
        if (checkPlayServices())
        {
            // Starte den IntentService, um sich für GCM zu registrieren
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // The outcome comes back as a REGISTRATION_COMPLETE broadcast, which the receiver
            // above only hears between onResume and onPause.
            startService(intent);
        }

        buttonStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                helperName=editName.getText().toString();
                // Trimming makes a name made only of spaces count as empty. The ID code is not
                // trimmed, so "  1234" passes the length check.
                helperName = helperName.trim();
                userIdCode=editIdCode.getText().toString();
                // Codes shorter than LENGTHIDCODE (6) are rejected; for example "12345" shows
                // wrongIdCode, while six or more characters pass.
                if (helperName.length() < 1)
                {
                    Toast.makeText(getApplicationContext(), R.string.NoName, Toast.LENGTH_LONG).show();
                }
                else if (userIdCode.length() < Config.LENGTHIDCODE)
                {
                    Toast.makeText(getApplicationContext(), R.string.wrongIdCode, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Both buttons first look up the ID code with REQUEST_EXIST_USER; onActivityResult
                    // then registers or asks for confirmation, depending on this flag.
                    fromRegister = true;
                    Intent i = new Intent(LoginActivity.this, DBConnect.class);
                    i.putExtra("which", Config.REQUEST_EXIST_USER);
                    i.putExtra("idCode", userIdCode);
                    startActivityForResult(i, Config.REQUEST_EXIST_USER);
                }
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                helperName = editName.getText().toString();
                helperName = helperName.trim();
                userIdCode = editIdCode.getText().toString();
                if (helperName.length() < 1)
                {
                    Toast.makeText(getApplicationContext(), R.string.NoName, Toast.LENGTH_LONG).show();
                }
                else if (userIdCode.length() < Config.LENGTHIDCODE)
                {
                    Toast.makeText(getApplicationContext(), R.string.wrongIdCode, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // False routes the lookup result to the confirmation dialog instead of to
                    // registration.
                    fromRegister = false;
                    Intent i = new Intent(LoginActivity.this, DBConnect.class);
                    i.putExtra("which", Config.REQUEST_EXIST_USER);
                    i.putExtra("idCode", userIdCode);
                    startActivityForResult(i, Config.REQUEST_EXIST_USER);
                }
            }
        });
    }

    void registerHelper()
    {
        // Sends the id and code from the lookup, the trimmed name, and the GCM token as
        // "helperCode", which is null if saveToken has not run yet.
        Intent dbi = new Intent(LoginActivity.this, DBConnect.class);
        dbi.putExtra("which", Config.REQUEST_REGISTER_HELPER);
        dbi.putExtra("id", id);
        dbi.putExtra("idCode", userIdCode);
        dbi.putExtra("helperName", helperName);
        dbi.putExtra("helperCode", token);
        startActivityForResult(dbi, Config.REQUEST_REGISTER_HELPER);
    }

    /**
     * Does nothing when ok is false. Because ok is a boxed Boolean, passing null throws when it is
     * unboxed.
     */
    void deleteHelper(Boolean ok)
    {
        if (ok)
        {
            // Carries the same data as registerHelper except the token.
            Intent dbi = new Intent(LoginActivity.this, DBConnect.class);
            dbi.putExtra("which", Config.REQUEST_UNREGISTER_HELPER);
            dbi.putExtra("id", id);
            dbi.putExtra("idCode", userIdCode);
            dbi.putExtra("helperName", helperName);
            startActivityForResult(dbi, Config.REQUEST_UNREGISTER_HELPER);
        }
    }

    /**
     * Static, so the token can be stored without holding an instance of this activity.
     */
    public static void saveToken(String tk)
    {
        token = tk;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister call in onPause, so the receiver listens only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationBroadcastReceiver, new IntentFilter(ConfigData.REGISTRATION_COMPLETE));
    }

    @Override
    protected void onPause()
    {
        // Der Broadcast-Empfänger wird ausgeschaltet
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Returns false for any status other than SUCCESS. A user-recoverable problem shows Play
     * services' own dialog; any other problem shows a toast and closes the activity.
     */
    private boolean checkPlayServices()
    {
        boolean playAvailable = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            playAvailable = false;
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Toast toast = Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG);
                toast.show();
                finish();
            }
        }

        return playAvailable;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when no network is
     * connected or the connectivity service or its list is unavailable.
     */
    public boolean isConnectingToInternet()
    {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void pingURL(final String url, final int timeout)
    {
        AsyncTask<Void, Void, Void> pingTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... param)
            {
                // Every path below overwrites this starting value.
                int conn_OK = 1;
                HttpURLConnection conn = null;
                try
                {
                    URL siteURL = new URL(url);
                    conn =  (HttpURLConnection)siteURL.openConnection();
                    // The request is a POST with no body; only its status code is used.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    // Sending happens here: getResponseCode() connects, and on a timeout it throws
                    // an IOException.
                    int response = conn.getResponseCode();
                    // Any answer from 200 through 499 means the server responded, so a 404 counts
                    // as reachable while a 503 does not.
                    if (response >= 200 && response < 500)
                    {
                        conn_OK = 1;
                    }
                    else
                    {
                        conn_OK = 0;
                    }
                }
                catch(IOException e)
                {
                    conn_OK = 0;
                }
                finally
                {
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }

                // The shared field is written only once, at the end, so the waiting loop in
                // onCreate sees a final value rather than an intermediate one.
                if (conn_OK == 1)
                {
                    serverOK = 1;
                }
                else
                {
                    serverOK = 0;
                }
                return null;
            }
        };
        // Runs on AsyncTask's default background executor, while onCreate keeps waiting on
        // serverOK.
        pingTask.execute(null, null, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each branch needs RESULT_OK, so other result codes are ignored. A status of 202 means
        // success; any other status, or a missing one (defaulting to 0), counts as failure.
        if (resultCode == RESULT_OK && requestCode == Config.REQUEST_REGISTER_HELPER)
        {
            if (data.getIntExtra("status", 0) == 202) // Helfer angemeldet
            {
                Toast.makeText(getApplicationContext(), helperName+"  " + getApplication().getString(R.string.inserted), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getApplication().getString(R.string.rejected), Toast.LENGTH_LONG).show();
                // A rejected registration also clears the name, while the code field is cleared in
                // both cases.
                editName.setText("");
            }
            editIdCode.setText("");
        }
        else if (resultCode == RESULT_OK && requestCode == Config.REQUEST_EXIST_USER)
        {
            if (data.getIntExtra("status", 0) == 202) // ID-Code gefunden
            {
                // Defaults to 0 if DBConnect sends no id.
                id = data.getIntExtra("id", 0);
                if (fromRegister)
                {
                    registerHelper();
                }
                else
                {
                    // The dialog asks for confirmation before anything is deleted.
                    dialog = AlertDialogFragment.newInstance();
                    dialog.show(getFragmentManager(), "Alert");
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), getApplication().getString(R.string.noUser), Toast.LENGTH_LONG).show();
                editIdCode.setText("");
            }
        }
        else if (resultCode == RESULT_OK && requestCode == Config.REQUEST_UNREGISTER_HELPER)
        {
            if (data.getIntExtra("status", 0) == 202) // Helfer gelöscht
            {
                Toast.makeText(getApplicationContext(), helperName+"  " + getApplication().getString(R.string.helperDeleted), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), helperName+"  " + getApplication().getString(R.string.noHelper), Toast.LENGTH_LONG).show();
            }
            // The name stays filled in, so only a new code needs entering for another try.
            editIdCode.setText("");
        }
    }

    // Wakelock wird eingeschaltet
    public void acquireWakeLock(Context context)
    {
        // Releases any lock already held first, so repeated calls never hold more than one lock.
        if (wakeLock != null)
        {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
        // ON_AFTER_RELEASE keeps it lit briefly after release. Acquired without a timeout, the
        // lock is held until releaseWakeLock runs.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"WakeLock");
        wakeLock.acquire();
    }

    // Wakelock wird ausgeschaltet
    public void releaseWakeLock()
    {
        if (wakeLock != null)
        {
            wakeLock.release();
        }
        // Clearing the field keeps a second release call, or a later acquire, from releasing the
        // same lock twice.
        wakeLock = null;
    }

    /**
     * Set by acquireWakeLock and cleared by releaseWakeLock; null whenever no lock is held.
     */
    private PowerManager.WakeLock wakeLock;
}
