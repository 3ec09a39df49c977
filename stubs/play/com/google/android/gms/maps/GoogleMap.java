// Stand-in for Google Maps, which no package registry serves: it draws no map, its view lists
// the map type, the camera and the markers it was given.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public static final int MAP_TYPE_HYBRID = 4;

    TextView view;
    private int mapType = 1;
    private CameraUpdate camera;
    private final List<MarkerOptions> markers = new ArrayList<>();

    public void setMapType(int type)
    {
        mapType = type;
        show();
    }

    public void moveCamera(CameraUpdate update)
    {
        camera = update;
        show();
    }

    /**
     * Returns nothing, where Maps' addMarker returns the Marker it placed.
     */
    public void addMarker(MarkerOptions options)
    {
        markers.add(options);
        show();
    }

    void show()
    {
        if (view == null)
        {
            return;
        }
        StringBuilder text = new StringBuilder(mapType == MAP_TYPE_HYBRID ? "hybrid map" : "map type " + mapType);
        if (camera != null)
        {
            text.append("\ncamera ").append(camera.target).append(" zoom ").append(camera.zoom);
        }
        for (MarkerOptions marker : markers)
        {
            // A marker without an icon throws NullPointerException here; Maps draws its default
            // marker instead.
            text.append("\nmarker ").append(view.getResources().getResourceEntryName(marker.icon.resourceId))
                    .append(" at ").append(marker.position)
                    .append(" anchor ").append(marker.anchorU).append(", ").append(marker.anchorV);
        }
        view.setText(text);
    }
}
