package com.br.cybevel.mentor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {
    /**
     * Method to display simple Alert Dialog
     * @param context - application context
     * @param title - alert dialog title
     * @param message - alert message
     * @param status - when not null, an OK button is added
     * */

    @SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Only a null status omits the button; Boolean.FALSE still adds OK, because the value
        // itself is never read.
        if(status != null)
            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener()
            {
                // The listener is empty on purpose: pressing a dialog button closes the dialog by
                // default, and nothing else has to happen.
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        alertDialog.show();
    }
}
