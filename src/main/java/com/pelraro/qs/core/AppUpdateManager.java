/*
 * Shows a dialog asking the user to update. On confirm it opens the given URL with an ACTION_VIEW
 * intent; cancel just closes the dialog. getInstance builds a new instance on every call, holding
 * the context it was given, and that context must be able to show a dialog.
 */
package com.pelraro.qs.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelraro.qs.R;

/**
 * Offers a newer version of the app and opens its download page.
 */
public class AppUpdateManager {

    private final Context context;

    private AppUpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Not a singleton: each call makes a fresh manager, so no context is kept beyond the dialog
     * that uses it.
     */
    public static AppUpdateManager getInstance(Context context) {
        return new AppUpdateManager(context);
    }

    public void showAlert(final String url) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.app_update_message)
                .setPositiveButton(R.string.app_update_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL string is parsed only when the user confirms, then handed to
                        // whatever app handles ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
