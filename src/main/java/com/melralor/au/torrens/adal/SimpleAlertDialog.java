/*
 * Builds and shows a modal alert with the given message and one "OK" button.
 */
package com.melralor.au.torrens.adal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleAlertDialog {

/*
* Helper method to show alerts
 */
public static void showAlertDialog(final Context ctx, String message) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setMessage(message).setPositiveButton(
            "OK", new DialogInterface.OnClickListener() {
                // The listener is empty, so tapping OK only closes the dialog.
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });


    final AlertDialog alert = builder.create();
    alert.show();

}
}
