/*
 * Tests of the token path: LoginActivity starts RegistrationIntentService at launch, and the
 * service is then run by hand. On success the progress bar must go away without a toast, and the
 * saved token must later reach the server as the registered helper's code. A REGISTRATION_COMPLETE
 * broadcast with SENT_TOKEN_TO_SERVER false must toast token_error_message.
 */
package com.ralrolor.notfall_alarm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralrolor.notfall_alarm_app.userdatabase.ConfigData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTestBase
{
    @Test
    public void startedServiceHandsTokenOnAndHidesProgress() throws Exception
    {
        LoginActivity login = launch();
        Intent started = shadowOf(login).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // Runs the service's work on the test thread; idling the main looper then delivers its
        // local broadcast to LoginActivity.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, login.findViewById(R.id.registrationProgressBar).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        enter(login, "Grete", "ANNA4711", R.id.Startbutton);
        runDbConnect(login);
        // Two runs, lookup and then registration, as in LoginActivityTest.
        runDbConnect(login);
        // token is the static field that saveToken set; the server keeps it as the helper's code.
        assertNotNull(LoginActivity.token);
        assertEquals(LoginActivity.token, server.helpers.get("17").get("Grete"));
    }

    @Test
    public void failedRegistrationIsToasted()
    {
        LoginActivity login = launch();

        // commit() writes before returning, so the flag is in place when LoginActivity reads it on
        // the broadcast.
        PreferenceManager.getDefaultSharedPreferences(login).edit().putBoolean(ConfigData.SENT_TOKEN_TO_SERVER, false).commit();
        LocalBroadcastManager.getInstance(login).sendBroadcast(new Intent(ConfigData.REGISTRATION_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.token_error_message), ShadowToast.getTextOfLatestToast());
    }
}
