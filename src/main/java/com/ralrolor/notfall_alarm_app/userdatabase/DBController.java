/*
 * Each public method turns one helper request into a URL-encoded form POST to a ConfigData URL
 * through post, which retries on IOException, and send, which does one HTTP round trip. The result
 * is always an HTTP status, 503 when no attempt got an answer, so callers see only numbers. Only
 * existUser reads the answer's body, into the caller's one-element array. The calls block on the
 * network and must be made off the main thread, where Android refuses network access.
 */
package com.ralrolor.notfall_alarm_app.userdatabase;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The application: sends DBConnect's requests to the emergency server as form posts and returns
 * the HTTP status.
 */
public class DBController extends Application
{
    /**
     * id is sent as decimal text; the other values go through URL encoding only, with null sent as
     * an empty value.
     */
    public int registerHelper(DBConnect connect, int id, String idCode, String helperName, String helperCode)
    {
        return post(ConfigData.SERVER_URL_REGISTER, null, "id", String.valueOf(id), "idCode", idCode,
                "helperName", helperName, "helperCode", helperCode);
    }

    /**
     * Puts the answer's body into dbResult[0].
     */
    public int existUser(DBConnect connect, String idCode, String[] dbResult)
    {
        // dbResult needs at least one slot; it stays untouched when the status is 400 or more or
        // when every attempt failed.
        return post(ConfigData.SERVER_EXISTUSER, dbResult, "idCode", idCode);
    }

    public int unregisterHelper(DBConnect connect, int id, String idCode, String helperName)
    {
        return post(ConfigData.SERVER_URL_UNREGISTER, null, "id", String.valueOf(id), "idCode", idCode,
                "helperName", helperName);
    }

    /**
     * Tries up to MAX_ATTEMPTS times, doubling the wait after each IOException; without any answer
     * the status is 503.
     */
    private int post(String url, String[] result, String... fields)
    {
        // The wait doubles after each failure: with a base of 1000 ms and four attempts the waits
        // are 1000, 2000 and 4000 ms, with none after the last attempt.
        long backoff = ConfigData.BACKOFF_MILLI_SECONDS;
        for (int attempt = 1; attempt <= ConfigData.MAX_ATTEMPTS; attempt++)
        {
            try
            {
                // Any status, 4xx and 5xx included, returns at once; only an IOException leads to
                // another attempt.
                return send(url, fields, result);
            }
            catch (IOException e)
            {
                // No sleep after the last failure, so the caller gets 503 without a further wait.
                if (attempt == ConfigData.MAX_ATTEMPTS)
                {
                    break;
                }
                try
                {
                    Thread.sleep(backoff);
                }
                catch (InterruptedException ie)
                {
                    // Catching the exception cleared the interrupt flag, so it is set again, and
                    // the loop gives up with 503 instead of retrying.
                    Thread.currentThread().interrupt();
                    break;
                }
                backoff *= 2;
            }
        }
        // Reached after MAX_ATTEMPTS failures or an interrupt, and also, with no request sent,
        // when MAX_ATTEMPTS is below 1.
        return HttpURLConnection.HTTP_UNAVAILABLE;
    }

    private int send(String url, String[] fields, String[] result) throws IOException
    {
        StringBuilder form = new StringBuilder();
        // fields holds name and value pairs in turn; names are appended as given, values
        // URL-encoded, so the pair idCode, "A B&C" becomes idCode=A+B%26C.
        for (int i = 0; i < fields.length; i += 2)
        {
            // A null value is sent as an empty field rather than as the text null.
            String value = fields[i + 1] == null ? "" : fields[i + 1];
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        try
        {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Writing the body sends the request; getResponseCode then waits for the answer's
            // status line.
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // At 400 or more HttpURLConnection.getInputStream throws, so the body is read only for
            // lower statuses.
            if (result != null && status < 400)
            {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Reads 1024 bytes at a time until read returns -1 at the end of the body.
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    body.write(buffer, 0, n);
                }
                in.close();
                result[0] = body.toString("UTF-8");
            }
            return status;
        }
        finally
        {
            // Runs on every path, also after an IOException, so each attempt releases its
            // connection.
            conn.disconnect();
        }
    }
}
