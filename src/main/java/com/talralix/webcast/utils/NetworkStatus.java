/*
 * Answers whether the device is online and over which connection. It is a shared singleton, and
 * every query reads the active network anew. getInstance refreshes the stored context on each
 * call.
 */
package com.talralix.webcast.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Answers whether the device is online and over which kind of connection.
 */
public class NetworkStatus {

    private static NetworkStatus mInstance;
    private Context mContext;

    private NetworkStatus() {
    }

    /**
     * Synchronized, so two threads calling first at once still share one instance.
     */
    public static synchronized NetworkStatus getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkStatus();
        }
        Context app = context.getApplicationContext();
        // Prefers the application context so the singleton holds no activity. It falls back to the
        // given context when there is none.
        mInstance.mContext = app != null ? app : context;
        return mInstance;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is not connected counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_* of the active connection, or -1 when offline.
     */
    public int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // -1 cannot be confused with TYPE_MOBILE, which is 0.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "Mobile" (unknown mobile kind), another connection's type name,
     * or "None" when offline.
     */
    public String getUserFriendlySubType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "None";
        }
        // Wi-Fi is checked before the mobile cases.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Other connections, such as Ethernet, return the platform's type name.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // Groups the mobile subtype into a generation label.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4G here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any subtype not listed, including an unknown one, gives "Mobile".
            default:
                return "Mobile";
        }
    }
}
