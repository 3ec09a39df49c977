/*
 * Holds shared constants: three server endpoint URLs, a default sender ID, two string keys and two
 * integer limits. As interface fields they are all implicitly public, static and final, whether or
 * not the modifiers are written.
 */
package com.ralrolor.notfall_alarm_app.userdatabase;

public interface ConfigData {
    static final String SERVER_URL_REGISTER = "https://notfall-server.example/NotfallPHP/registerhelper.php";
    static final String SERVER_URL_UNREGISTER = "https://notfall-server.example/NotfallPHP/unregisterhelper.php";
    static final String SERVER_EXISTUSER = "https://notfall-server.example/NotfallPHP/existidcode.php";
    static final String DEFAULT_SENDER_ID = "YOUR_SENDER_ID";

    static final String REGISTRATION_COMPLETE = "registrationComplete";

    static final int MAX_ATTEMPTS = 5;
    static final int BACKOFF_MILLI_SECONDS = 1000;
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
