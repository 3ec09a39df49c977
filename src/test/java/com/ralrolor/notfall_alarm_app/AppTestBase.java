/*
 * Base of the tests that go through the server: before each test it clears LocalBroadcastManager's
 * singleton and starts a NotfallServer with the users in users.txt, and after each test it stops
 * it. The static helpers then stand in for the user and for Android: launch opens LoginActivity
 * through the launcher intent, enter fills in name and ID code and clicks a button, and
 * runDbConnect runs the DBConnect that LoginActivity started for a result and hands the result
 * back.
 */
package com.ralrolor.notfall_alarm_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.ralrolor.notfall_alarm_app.userdatabase.DBConnect;

import notfallphp.NotfallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Runs the app with the NotfallPHP stand-in on the port that the JVM's https.proxyPort names, so
 * the app's requests to the server reach it; the JVM trusts the stand-in's certificate.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    /**
     * Null once stopServer has run; a test may stop it early and call serve with another users
     * file.
     */
    NotfallServer server;

    @Before
    public void startServer() throws Exception
    {
        // LocalBroadcastManager keeps its first application for good; each test starts a new one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance builds a manager bound to this test's
        // application, so broadcasts reach this test's activities.
        instance.set(null, null);
        serve(Paths.get("stubs/server/notfallphp/users.txt"));
    }

    void serve(Path users) throws Exception
    {
        // Integer.getInteger gives null when https.proxyPort is unset, and unboxing it then throws
        // NullPointerException, so the build must set both properties; the JVM's trust store path
        // is also the server's key store.
        server = new NotfallServer(Integer.getInteger("https.proxyPort"), users, Paths.get(System.getProperty("javax.net.ssl.trustStore")));
    }

    @After
    public void stopServer() throws IOException
    {
        // A test that stopped the server itself leaves null here, so it is not stopped twice.
        if (server != null)
        {
            server.stop();
            server = null;
        }
    }

    /** Starts the app as Android's launcher does. */
    static LoginActivity launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest makes LoginActivity the activity the launcher opens.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    static void enter(LoginActivity login, String name, String idCode, int button)
    {
        ((EditText)login.findViewById(R.id.editTextName)).setText(name);
        ((EditText)login.findViewById(R.id.editTextIdcode)).setText(idCode);
        login.findViewById(button).performClick();
    }

    /** Runs the DBConnect that LoginActivity started and hands its result back, as Android does. */
    static void runDbConnect(LoginActivity login) throws InterruptedException
    {
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(DBConnect.class.getName(), started.intent.getComponent().getClassName());
        // Built from the very intent LoginActivity started and driven through setup, so its
        // request runs as on a device.
        DBConnect connect = Robolectric.buildActivity(DBConnect.class, started.intent).setup().get();
        // Polls up to 1000 times every 10 ms, about 10 s in all, idling the main looper so work
        // posted back to it runs, and stops as soon as DBConnect finishes.
        for (int i = 0; i < 1000 && !connect.isFinishing(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop ran out first, whatever result DBConnect has set so far is delivered to
        // LoginActivity.
        shadowOf(login).receiveResult(started.intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
    }

    static String text(LoginActivity login, int id)
    {
        return ((EditText)login.findViewById(id)).getText().toString();
    }
}
