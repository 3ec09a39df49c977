/*
 * A confirmation dialog that only works on top of LoginActivity: onCreateDialog casts its host
 * activity, and each button calls back into it with a boolean, so the deletion itself is decided
 * there.
 */
package com.ralrolor.notfall_alarm_app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether the helper is to be deleted and hands the answer to LoginActivity.deleteHelper.
 */
public class AlertDialogFragment extends DialogFragment
{
    /**
     * Takes no arguments and sets none, so the dialog holds no state of its own and is built the
     * same way each time it is created.
     */
    public static AlertDialogFragment newInstance()
    {
        return new AlertDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The cast throws ClassCastException if the fragment is shown from another activity; the
        // reference is final so that both listeners can capture it.
        final LoginActivity login = (LoginActivity)getActivity();
        return new AlertDialog.Builder(login)
                .setMessage(R.string.deleteQuestion)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        login.deleteHelper(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // With false nothing more is sent; DeleteHelperTest checks that no
                        // DBConnect is started after No.
                        login.deleteHelper(false);
                    }
                })
                .create();
    }
}
