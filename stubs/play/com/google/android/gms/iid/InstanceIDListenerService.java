// Stand-in for Google Play services' instance-ID listener, which no package registry serves.
// Play services calls onTokenRefresh when the app's tokens must be fetched again.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service
{
    /**
     * Nothing in this stub ever calls onTokenRefresh.
     */
    public void onTokenRefresh()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
