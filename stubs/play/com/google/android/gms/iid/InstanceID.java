// Stand-in for the GCM instance-ID service, which can't be had here: it makes a token for this
// app instance the first time one is asked for and keeps it in the app's own preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private final SharedPreferences tokens;

    private InstanceID(Context context)
    {
        tokens = context.getSharedPreferences("com.google.android.gms.iid.InstanceID", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Never throws IOException here, unlike the real call, which does when its network request
     * fails.
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException
    {
        String key = authorizedEntity + "|" + scope;
        String token = tokens.getString(key, null);
        if (token == null)
        {
            token = UUID.randomUUID().toString();
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }
}
