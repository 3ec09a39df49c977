/*
 * Whenever the instance ID token is refreshed, starts RegistrationIntentService again, the same
 * service LoginActivity starts for GCM registration.
 */
package com.ralrolor.notfall_alarm_app;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class InstanceIDListener extends InstanceIDListenerService
{
    private static final String TAG = "InstanceIDLS-----";

    @Override
    public void onTokenRefresh()
    {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
