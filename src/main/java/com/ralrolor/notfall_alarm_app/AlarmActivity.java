/*
 * Shows an incoming alarm with the requesting user's name, taken from the "name" extra, and a
 * position, taken from the "Lat" and "Lon" double extras. One button opens AlarmMapActivity
 * centred on that position, and the other closes the screen. A position of exactly 0,0 is also the
 * default when the extras are absent, so it counts as no position and the map is not opened.
 */
package com.ralrolor.notfall_alarm_app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AlarmActivity extends Activity
{
    LocationManager locationManager;
    private static Location lastLocation;
    public static final String TAG = "ALARMACTIVITY-----"; // LOG-tag

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    double lat;
    double lon;
    String user;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        Button readyButton = (Button)findViewById(R.id.closeButton);
        Button whereButton = (Button)findViewById(R.id.where);
        TextView userText = (TextView)findViewById(R.id.RequestUser);


        // The extras come from GcmListener. getExtras() yields null when the intent carries no
        // extras at all.
        user = getIntent().getExtras().getString("name");
        userText.setText(user);
        // The default of 0 doubles as the "no position" marker that the where-button checks.
        lat = getIntent().getDoubleExtra("Lat", 0);
        lon = getIntent().getDoubleExtra("Lon", 0);

        whereButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both coordinates must be 0 to show the toast. A point such as lat 0, lon 13.3
                // still opens the map.
                if (lat == 0 && lon == 0)
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.noPosition), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent alarmMapIntent = new Intent(AlarmActivity.this, AlarmMapActivity.class);
                    alarmMapIntent.putExtra("Lat", lat);
                    alarmMapIntent.putExtra("Lon", lon);
                    // AlarmMapActivity answers RESULT_OK when back is pressed, and the answer
                    // arrives under REQUEST_SHOW_MAP.
                    startActivityForResult(alarmMapIntent, Config.REQUEST_SHOW_MAP);
                }
            }
        });

        readyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
