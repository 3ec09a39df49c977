// Stand-in for Google Maps, which no package registry serves.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor(resourceId);
    }
}
