/*
 * Runs one server request off the main thread and hands its outcome back to the activity that
 * started this one. onCreate copies the request kind and its parameters from the intent extras
 * into static fields, then starts an AsyncTask that calls the matching DBController method with
 * them. The task puts the status, and for an existence check the parsed id, into the result
 * intent, and onPostExecute finishes the activity.
 */
package com.ralrolor.notfall_alarm_app.userdatabase;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralrolor.notfall_alarm_app.Config;
import com.ralrolor.notfall_alarm_app.LoginActivity;

public class DBConnect extends Activity {

    final static String TAG = "DBCONNECT-----";

    DBController controller;
    AsyncTask<Void, Void, Void> requestTask;
    public static String idCode;
    public static int id;
    public static String helperName;
    public static String helperCode;
    public static int which;
    static public int[] checkedNicknames = new int[3];
    Bundle inBundle;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a DBController, or this cast throws ClassCastException.
        controller = (DBController) getApplicationContext();
        // getExtras returns null when the intent carries no extras, and the next line would then
        // throw.
        inBundle = getIntent().getExtras();
        // A missing "which" extra falls back to registering a helper.
        which = inBundle.getInt("which",Config.REQUEST_REGISTER_HELPER);
        if(which == Config.REQUEST_REGISTER_HELPER) {
            id = inBundle.getInt("id");
            idCode = inBundle.getString("idCode");
            helperName = inBundle.getString("helperName");
            helperCode = inBundle.getString("helperCode");
        }
        else if(which == Config.REQUEST_EXIST_USER){
            idCode = inBundle.getString("idCode");
        }
        else if(which == Config.REQUEST_UNREGISTER_HELPER){
            id = inBundle.getInt("id");
            idCode = inBundle.getString("idCode");
            helperName = inBundle.getString("helperName");
        }
        // Kept because inside the anonymous task "this" refers to the task, not the activity.
        final DBConnect connect = this;

        requestTask = new AsyncTask<Void, Void, Void>() {
            int status;
            String [] dbResult = new String[1];
            Intent returnIntent;
            @Override
            protected Void doInBackground(Void... params) {
                returnIntent = new Intent(DBConnect.this,LoginActivity.class);

                if(which == Config.REQUEST_REGISTER_HELPER) {
                    status = controller.registerHelper(connect, id, idCode, helperName, helperCode);
                }
                else if(which == Config.REQUEST_EXIST_USER){
                    status = controller.existUser(connect,idCode,dbResult);
                    // Only statuses below 400 are parsed; for example a raw answer of ["42"] loses
                    // its first and last characters and then its quotes, leaving 42.
                    if(status < 400) {
                        String rawResult = dbResult[0];
                        String dbId = rawResult;
                        try {
                            if (!rawResult.isEmpty()) {
                                // strip the enclosing characters and any quotes around the id
                                dbId = rawResult.substring(1, rawResult.length() - 1).replace("\"", "");
                                dbId = dbId.trim();
                            }
                            // An empty or non-numeric id makes Integer.valueOf throw
                            // NumberFormatException, and a one-character answer makes substring
                            // throw; both are caught below.
                            returnIntent.putExtra("id", Integer.valueOf(dbId));
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            // an answer without an id: the ID code is not found
                            status = 404;
                        }
                    }
                }
                else if(which == Config.REQUEST_UNREGISTER_HELPER){
                    status = controller.unregisterHelper(connect,id,idCode,helperName);
                }


                // If which matched no branch, status keeps its default of 0.
                returnIntent.putExtra("status", status);
                DBConnect.this.setResult(RESULT_OK,returnIntent);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                requestTask = null;
                // Finishing hands the result set in the background step back to the calling
                // activity.
                finish();
            }
        };
// execute AsyncTask
        requestTask.execute(null, null, null);
    }
}
