/*
 * Robolectric tests of the alarm path from message to map. A message bundle handed to GcmListener
 * must post a notification whose tap opens AlarmActivity with the text as name and the position as
 * Lat and Lon doubles. AlarmActivity, built from such an intent by alarm, must show the name and
 * open AlarmMapActivity with the same position, or toast when the position is 0, 0.
 * AlarmMapActivity must put the position on its map fragment and answer RESULT_OK on back.
 */
package com.ralrolor.notfall_alarm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest
{
    /**
     * Builds the intent the way the notification's tap does, with the position as double extras;
     * alarm(0, 0) is the case without a position.
     */
    static Intent alarm(double lat, double lon)
    {
        return new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class)
                .putExtra("name", "Hilfe!").putExtra("Lat", lat).putExtra("Lon", lon);
    }

    @Test
    public void messageBecomesNotificationOpeningAlarm()
    {
        Bundle data = new Bundle();
        data.putString("message", "Hilfe im Garten");
        data.putString("latitude", "48.1374");
        data.putString("longitude", "11.5755");
        // onMessageReceived is called directly, as nothing delivers GCM messages in the test;
        // latitude and longitude arrive as strings.
        Robolectric.buildService(GcmListener.class).create().get().onMessageReceived("sender", data);

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) relies on this being the only notification posted in the test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.Alarm), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.PleaseReact), shadowOf(notification).getContentText());
        assertEquals(R.drawable.green_help_icon_small, notification.icon);
        // The sound URI ends in the raw resource id, so parsing its last segment must give
        // R.raw.alarm.
        assertEquals(R.raw.alarm, Integer.parseInt(notification.sound.getLastPathSegment()));
        // Masks are tested bit by bit, since defaults and flags may hold other bits as well.
        assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // getSavedIntent gives the intent inside the PendingIntent, so the tap target is checked
        // without tapping.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Hilfe im Garten", opened.getStringExtra("name"));
        // Delta 0: the string "48.1374" must become exactly the double 48.1374, which shows the
        // text was parsed and not rounded.
        assertEquals(48.1374, opened.getDoubleExtra("Lat", 0), 0);
        assertEquals(11.5755, opened.getDoubleExtra("Lon", 0), 0);
    }

    @Test
    public void alarmScreenShowsMessageAndOpensMap()
    {
        // setup() runs create, start and resume, so the views and their listeners exist before the
        // clicks below.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, alarm(48.1, 11.5)).setup().get();
        assertEquals("Hilfe!", ((TextView)activity.findViewById(R.id.RequestUser)).getText().toString());

        activity.findViewById(R.id.where).performClick();
        // Robolectric records the started intent instead of launching AlarmMapActivity, so its
        // extras can be read here.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(48.1, map.getDoubleExtra("Lat", 0), 0);
        assertEquals(11.5, map.getDoubleExtra("Lon", 0), 0);

        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmWithoutPositionToastsNoPosition()
    {
        // A position of 0, 0 counts as none: the click must toast noPosition and start nothing.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, alarm(0, 0)).setup().get();

        activity.findViewById(R.id.where).performClick();

        assertEquals(activity.getString(R.string.noPosition), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mapShowsPositionAndReturnsOkOnBack()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMapActivity.class).putExtra("Lat", 48.1).putExtra("Lon", 11.5);
        ActivityController<AlarmMapActivity> controller = Robolectric.buildActivity(AlarmMapActivity.class, intent).setup();
        AlarmMapActivity activity = controller.get();

        TextView map = (TextView)activity.getFragmentManager().findFragmentById(R.id.map).getView();
        // The text shows a hybrid map, the camera on the intent's position at zoom 17 and the
        // help_icon_small marker there, anchored at its bottom centre.
        assertEquals("hybrid map\ncamera 48.1, 11.5 zoom 17.0\nmarker help_icon_small at 48.1, 11.5 anchor 0.5, 1.0",
                map.getText().toString());

        // Back must set RESULT_OK as well as finish the activity.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
