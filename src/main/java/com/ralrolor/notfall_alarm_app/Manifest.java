/*
 * Holds the full names of the app's custom permissions as string constants, each prefixed with the
 * package name.
 */
package com.ralrolor.notfall_alarm_app;

public final class Manifest
{
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralrolor.notfall_alarm_app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.ralrolor.notfall_alarm_app.permission.MAPS_RECEIVE";
    }
}
