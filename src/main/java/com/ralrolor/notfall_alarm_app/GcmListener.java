/*
 * Turns each incoming push message into a notification that opens AlarmActivity when tapped. The
 * message bundle must carry "message", "latitude" and "longitude" as strings. The coordinates are
 * parsed to doubles and passed on as "Lat" and "Lon", next to the message as "name". The
 * notification plays a bundled alarm sound, vibrates, and disappears once tapped.
 */
package com.ralrolor.notfall_alarm_app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmListener extends GcmListenerService
{

    private static final String TAG = "GCMLISTENER-----";
    /**
     * Every message overwrites these starting values before they are used.
     */
    private double latitude = 52.5;
    private double longitude = 13.3;

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        String message = data.getString("message");
        String helpLat = data.getString("latitude");
        // Double.valueOf throws for a missing key or non-numeric text, and then no notification is
        // posted.
        latitude = Double.valueOf(helpLat);
        String helpLon = data.getString("longitude");
        longitude = Double.valueOf(helpLon);

        Intent alarmIntent = new Intent(this, AlarmActivity.class);
        alarmIntent.putExtra("name", message);
        alarmIntent.putExtra("Lat", latitude);
        alarmIntent.putExtra("Lon", longitude);
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.green_help_icon_small);
        notificationBuilder.setContentTitle(getResources().getString(R.string.Alarm));
        notificationBuilder.setContentText(getResources().getString(R.string.PleaseReact));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(soundUri);

        // With request code 0 and FLAG_CANCEL_CURRENT, each new alarm cancels the previous pending
        // intent, so only the latest alarm's extras reach AlarmActivity.
        PendingIntent resultPendingIntent =PendingIntent.getActivity(getApplicationContext(), 0, alarmIntent,
        PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // Adds the default vibration on top of the sound set on the builder.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The current time, truncated to int, gives each message its own notification id instead
        // of replacing the last one; two messages in the same millisecond would share an id.
        int uniqueID = (int) System.currentTimeMillis();
        mNotifyMgr.notify(uniqueID, notification);
    }
}
