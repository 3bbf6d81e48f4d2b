/*
 * Shows titled message dialogs built with AlertDialog.Builder from the context stored at
 * construction. The dialogs built there, not this AlertDialog instance, are what appear on screen.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

public class MessageBox extends AlertDialog {
    private Context cont;
    boolean bval;
    protected MessageBox(Context context) {
        super(context);
        cont=context;

    }

    public void show(String strTitle, String strMessage, String strButtonLabel){

            AlertDialog.Builder builder;
            // From API 21 the builder uses the platform Material alert theme; older versions get
            // the context's default dialog theme.
            if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(cont, android.R.style.Theme_Material_Dialog_Alert);
            } else {
            builder = new AlertDialog.Builder(cont);
            }
            builder.setMessage(strMessage);
            builder.setTitle(strTitle);
            // The listener does nothing, because a click on the positive button dismisses the
            // dialog by itself.
            builder.setPositiveButton(strButtonLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            builder.show();

    }

    public boolean showYesNo(String strTitle, String strMessage, String strYesLabel, String strNoLabel){

        AlertDialog.Builder builder = new AlertDialog.Builder(cont);

        builder.setMessage(strMessage);
        builder.setTitle(strTitle);
        // The two button listeners record the choice in the shared field bval when the user taps,
        // which happens after the dialog is shown.
        builder.setPositiveButton(strYesLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                bval=true;
            }
        }).setNegativeButton(strNoLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                bval=false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        return bval;
    }

}
