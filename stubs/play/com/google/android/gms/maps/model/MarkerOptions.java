// Stand-in for Google Maps, which no package registry serves: what a marker shows and where.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    public BitmapDescriptor icon;
    public LatLng position;
    public float anchorU = 0.5f;
    public float anchorV = 1f;

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v)
    {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }
}
