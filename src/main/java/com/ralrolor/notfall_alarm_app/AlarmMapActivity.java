/*
 * Displays one position on a hybrid map at zoom level 17, marked with a help icon. The coordinates
 * come from the "Lat" and "Lon" extras that AlarmActivity sends, and pressing back returns
 * RESULT_OK to it.
 */
package com.ralrolor.notfall_alarm_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class AlarmMapActivity extends Activity
{
    public static final String TAG = "ALARM-MAP-ACTIVITY---";
    private double lat;
    private double lon;
    private LatLng currentPosition;
    private GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        lat = getIntent().getDoubleExtra("Lat", 0);
        lon = getIntent().getDoubleExtra("Lon", 0);
        // Missing extras give 0,0, so the map would then centre on that point.
        currentPosition = new LatLng(lat, lon);

        // getMap() can return null when the map is not available, so all map setup below is
        // guarded.
        map = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();

        if (map != null)
        {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 17));
            // An anchor of (0.5, 1) puts the icon's bottom centre on the position, so the icon
            // stands on the point instead of covering it.
            map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.help_icon_small))
                    .anchor(0.5f, 1)
                    .position(currentPosition));
        }
    }

    public void onMapReady(GoogleMap map)
    {
    }

    @Override
    public void onBackPressed()
    {
        Intent returnIntent = new Intent(this, AlarmActivity.class);
        // The result intent carries no extras; the caller only receives the result code.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
