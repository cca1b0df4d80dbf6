package com.talralix.webcast.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app-wide modal loader. Only one dialog exists at a time: showing again for the same context
 * updates the texts, for another context it replaces the dialog.
 */
public class AppProgressDialog {

    private static ProgressDialog mDialog;
    private static Context mOwner;

    public static void showLoader(Context ctx, String title, String message, boolean cancelable) {
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing() && mOwner == ctx) {
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            mDialog.setCancelable(cancelable);
            return;
        }
        hideLoader();
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mDialog = dialog;
        mOwner = ctx;
    }

    public static void hideLoader() {
        dismiss();
    }

    /**
     * Calls back with true when a showing loader was dismissed, false when none was showing.
     */
    public static void hideLoader(Callback<Boolean> callback) {
        boolean dismissed = dismiss();
        if (callback != null) {
            callback.call(dismissed);
        }
    }

    private static boolean dismiss() {
        boolean dismissed = false;
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
                dismissed = true;
            } catch (IllegalArgumentException e) {
                // the owning window is already gone
            }
        }
        mDialog = null;
        mOwner = null;
        return dismissed;
    }
}
