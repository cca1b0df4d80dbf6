package com.talralix.webcast.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.talralix.webcast.R;
import com.drabenex.utils.SharedPreferencesManager;

/**
 * Started by the splash when Play services is present: obtains this device's push token and keeps
 * it in the app's prefs under "gcm_token".
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            SharedPreferencesManager.getInstance(getApplicationContext()).setValue("gcm_token", token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to get the push token", e);
        }
    }
}
