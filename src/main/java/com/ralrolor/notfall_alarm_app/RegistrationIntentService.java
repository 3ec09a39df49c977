/*
 * Runs on the IntentService worker thread: it asks InstanceID for a token for the configured
 * sender, hands it to LoginActivity.saveToken and records in the default preferences whether that
 * worked. REGISTRATION_COMPLETE is broadcast locally on both paths, so the receiver tells success
 * from failure only by reading SENT_TOKEN_TO_SERVER.
 */
package com.ralrolor.notfall_alarm_app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.ralrolor.notfall_alarm_app.userdatabase.ConfigData;

import java.io.IOException;

/**
 * Gets the GCM token for LoginActivity and reports by broadcast whether that worked.
 */
public class RegistrationIntentService extends IntentService
{
    public RegistrationIntentService()
    {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try
        {
            // getToken may block on the network, which is why this runs in onHandleIntent rather
            // than on the main thread.
            String token = InstanceID.getInstance(this).getToken(ConfigData.DEFAULT_SENDER_ID, "GCM");
            LoginActivity.saveToken(token);
            // apply() updates the in-memory preferences at once, so the receiver of the broadcast
            // below already sees the flag while the disk write is still pending.
            preferences.edit().putBoolean(ConfigData.SENT_TOKEN_TO_SERVER, true).apply();
        }
        catch (IOException e)
        {
            // Only IOException is caught; any other exception ends onHandleIntent before the
            // broadcast is sent.
            preferences.edit().putBoolean(ConfigData.SENT_TOKEN_TO_SERVER, false).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConfigData.REGISTRATION_COMPLETE));
    }
}
