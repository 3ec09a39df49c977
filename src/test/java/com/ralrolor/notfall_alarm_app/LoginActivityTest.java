/*
 * Tests of LoginActivity's start screen, each with a fresh NotfallServer from AppTestBase. Launch
 * must show the form with its progress bar, or toast and finish when there is neither network nor
 * server. Start must check the name and the ID code locally, then look the code up through one
 * DBConnect and register the helper through a second, and must stop after the lookup when the
 * server knows no user. Wake locks are checked for at most one held at a time.
 */
package com.ralrolor.notfall_alarm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

public class LoginActivityTest extends AppTestBase
{
    @Test
    public void launcherOpensStartScreen()
    {
        LoginActivity login = launch();

        assertFalse(login.isFinishing());
        // isShown needs the view and all its ancestors visible, so the progress bar shows at
        // launch until registration completes.
        for (int id : new int[] {R.id.editTextName, R.id.editTextIdcode, R.id.Startbutton, R.id.Deletebutton, R.id.registrationProgressBar})
        {
            assertTrue(login.findViewById(id).isShown());
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutNetworkAndServerToastsBothAndFinishes() throws Exception
    {
        // The server is stopped before launch, so LoginActivity's check at start finds no server.
        stopServer();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network the ConnectivityManager reports as disconnected, so the app sees no
        // provider.
        for (NetworkInfo info : connectivity.getAllNetworkInfo())
        {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }

        LoginActivity login = launch();

        assertTrue(ShadowToast.showedToast(context.getString(R.string.noProvider)));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.noServer)));
        // With both checks failed, LoginActivity finishes itself right at launch.
        assertTrue(login.isFinishing());
    }

    @Test
    public void startRegistersHelper() throws Exception
    {
        LoginActivity login = launch();

        // The padded name must reach both the server and the toast trimmed.
        enter(login, "  Anna Helfer ", "ANNA4711", R.id.Startbutton);
        // The first run looks the ID code up, the second sends the registration.
        runDbConnect(login);
        runDbConnect(login);

        assertTrue(server.helpers.get("17").containsKey("Anna Helfer"));
        assertEquals("Anna Helfer  " + login.getString(R.string.inserted), ShadowToast.getTextOfLatestToast());
        // The ID-code field is cleared after a successful registration.
        assertEquals("", text(login, R.id.editTextIdcode));
    }

    @Test
    public void startChecksNameCodeAndUser() throws Exception
    {
        LoginActivity login = launch();

        // A name of spaces only is refused before any request.
        enter(login, "   ", "ANNA4711", R.id.Startbutton);
        assertEquals(login.getString(R.string.NoName), ShadowToast.getTextOfLatestToast());
        // This code is refused locally as wrong, and the null check below shows no DBConnect was
        // started for either entry.
        enter(login, "Anna", "ANNA4", R.id.Startbutton);
        assertEquals(login.getString(R.string.wrongIdCode), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        // A code NotfallServer doesn't know: the lookup fails, and LoginActivity must toast
        // noUser, clear the field and start no registration.
        enter(login, "Anna", "UNBEKANNT", R.id.Startbutton);
        runDbConnect(login);
        assertEquals(login.getString(R.string.noUser), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(login, R.id.editTextIdcode));
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertTrue(server.helpers.isEmpty());
    }

    @Test
    public void lookupAnswerWithoutIdToastsNoUser() throws Exception
    {
        stopServer();
        // This users file maps the code to the id x, so the lookup succeeds with an answer that
        // LoginActivity must still treat as no user.
        serve(Files.writeString(Files.createTempFile("users", ".txt"), "x BERTA1234"));
        LoginActivity login = launch();

        enter(login, "Berta", "BERTA1234", R.id.Startbutton);
        runDbConnect(login);

        assertEquals(login.getString(R.string.noUser), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void holdsOneWakeLockAtATime()
    {
        LoginActivity login = launch();

        // Acquiring again releases the lock held so far, so only the second stays held.
        login.acquireWakeLock(login);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        login.acquireWakeLock(login);
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());

        login.releaseWakeLock();
        assertFalse(second.isHeld());
    }
}
