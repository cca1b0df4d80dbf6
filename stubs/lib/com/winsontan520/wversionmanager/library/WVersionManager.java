// Stand-in for WVersionManager (com.winsontan520.wversionmanager.library.WVersionManager): fetches the
// version file ({"version_code":N,"content":"<html>"}), and when N is above the app's versionCode shows
// the update dialog.
package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WVersionManager {
    private static final String TAG = "WVersionManager";
    private final Activity activity;
    private String versionContentUrl;
    private boolean dialogCancelable = true;

    public WVersionManager(Activity activity) {
        this.activity = activity;
    }

    public void setVersionContentUrl(String versionContentUrl) {
        this.versionContentUrl = versionContentUrl;
    }

    public void setDialogCancelable(boolean dialogCancelable) {
        this.dialogCancelable = dialogCancelable;
    }

    /**
     * Each call fetches at once, skipping the library's remind-later timer and ignored-version
     * checks; a null URL fails on this thread and is only logged.
     */
    public void checkVersion() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(versionContentUrl).openConnection();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                } finally {
                    connection.disconnect();
                }
                JSONObject version = new JSONObject(out.toString("UTF-8"));
                int serverCode = version.getInt("version_code");
                int appCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                if (serverCode > appCode) {
                    activity.runOnUiThread(() -> showDialog(version.optString("content")));
                }
            } catch (Exception e) {
                Log.w(TAG, "version check failed", e);
            }
        }).start();
    }

    private void showDialog(String content) {
        if (activity.isFinishing()) {
            return;
        }
        // Unlike the library, there is no Ignore button, and Remind me later just closes without
        // storing a reminder time.
        new AlertDialog.Builder(activity)
                .setTitle("New Update Available")
                .setMessage(Html.fromHtml(content))
                .setCancelable(dialogCancelable)
                .setPositiveButton("Update now", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton("Remind me later", null)
                .show();
    }
}
