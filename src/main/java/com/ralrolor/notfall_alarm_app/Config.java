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
    int REQUEST_CODE_0 = 0;
    int REQUEST_CODE_1 = 1;
    int REQUEST_CODE_2 = 2;
    int REQUEST_CODE_3 = 3;
}
