package com.ralrolor.notfall_alarm_app;

/**
 * This interface contains project wide constants
 */
public interface Config
{
    /**
     * Minimum ID-code length; shorter input is rejected before any server request.
     */
    public static final int LENGTHIDCODE = 6;

    /**
     * Request codes for the started activities
     */
    int REQUEST_REGISTER_HELPER = 0;
    int REQUEST_EXIST_USER = 1;
    int REQUEST_UNREGISTER_HELPER = 2;
    int REQUEST_SHOW_MAP = 3;
}
