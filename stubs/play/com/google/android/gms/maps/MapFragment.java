// Stand-in for Google Maps, which no package registry serves; the map renderer is not rebuilt:
// the fragment's view shows as text what its GoogleMap was told.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        map.view = new TextView(getActivity());
        map.show();
        return map.view;
    }

    /**
     * Never null here; Maps' getMap gives null until the fragment's view is ready.
     */
    public GoogleMap getMap()
    {
        return map;
    }
}
