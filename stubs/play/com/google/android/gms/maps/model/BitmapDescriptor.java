// Stand-in for Google Maps, which no package registry serves: an image by its resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
    public final int resourceId;

    BitmapDescriptor(int resourceId)
    {
        this.resourceId = resourceId;
    }
}
