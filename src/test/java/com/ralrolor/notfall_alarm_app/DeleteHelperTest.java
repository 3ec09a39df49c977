/*
 * Tests of deleting a helper against NotfallServer, whose helpers map is seeded and read directly.
 * Delete first has a DBConnect look up the ID code; on that answer LoginActivity shows the
 * confirmation dialog, and only Yes leads to a second DBConnect that sends the unregister request,
 * whose answer is toasted.
 */
package com.ralrolor.notfall_alarm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class DeleteHelperTest extends AppTestBase
{
    /** Delete, the ID-code lookup, then the answer to the confirmation dialog. */
    static void delete(LoginActivity login, String name, int answer) throws Exception
    {
        // The same ID code is used for known and unknown names, and the dialog shows for both, so
        // the lookup checks only the code.
        enter(login, name, "OTTO2342", R.id.Deletebutton);
        runDbConnect(login);
        // Idling lets the dialog that LoginActivity shows on the lookup result appear before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
        assertEquals(login.getString(R.string.deleteQuestion), shadowOf(dialog).getMessage().toString());
        dialog.getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletesRegisteredHelper() throws Exception
    {
        // User id 42 is where the unregister request for this ID code looks, as the assertion
        // below shows.
        server.helpers.put("42", new HashMap<>());
        server.helpers.get("42").put("Otto", "token");
        LoginActivity login = launch();

        delete(login, "Otto", DialogInterface.BUTTON_POSITIVE);
        runDbConnect(login);

        assertFalse(server.helpers.get("42").containsKey("Otto"));
        // Name and message are joined by two spaces in LoginActivity's toast.
        assertEquals("Otto  " + login.getString(R.string.helperDeleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOfUnknownHelperSaysNoHelperAndNoDoesNothing() throws Exception
    {
        LoginActivity login = launch();

        delete(login, "Niemand", DialogInterface.BUTTON_POSITIVE);
        runDbConnect(login);
        assertEquals("Niemand  " + login.getString(R.string.noHelper), ShadowToast.getTextOfLatestToast());

        // With No the dialog closes and no second DBConnect is started.
        delete(login, "Niemand", DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }
}
