/*
 * Imitates a fresh process by clearing, through reflection, the static fields of the app's and its
 * libraries' classes, then setting Wi-Fi and legacy storage and calling Application.onCreate
 * again.
 */
package com.talralix.webcast.host;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;

import static org.robolectric.Shadows.shadowOf;

/**
 * A new process of the app, as Android starts one: the app's (and its libraries') static state is dropped and
 * the Application starts again over the files it left. The device is on Wi-Fi, with legacy external storage
 * (the app targets SDK 28).
 */
public final class AppProcess {
    private static final String[] ROOTS = {"com/talralix/webcast", "com/drabenex", "com/google/android/exoplayer",
            "com/google/android/exoplayer2", "com/android/billingclient", "com/google/android/gms/iid", "com/winsontan520"};

    private AppProcess() {
    }

    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            File classes = new File(AppProcess.class.getClassLoader().getResource("com/talralix/webcast/SEApplication.class").toURI())
                    .getParentFile().getParentFile().getParentFile().getParentFile();
            for (String root : ROOTS) {
                reset(new File(classes, root), root.replace('/', '.'));
            }
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        connect(ConnectivityManager.TYPE_WIFI);
        app.onCreate();
    }

    /** The device's active connection: a ConnectivityManager.TYPE_* (mobile is LTE), or -1 for none. */
    static void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Unlike a new Android process, class initializers do not run again: non-final statics go to
     * false, zero or null, while final, String and String[] statics keep their values.
     */
    private static void reset(File dir, String pkg) throws ReflectiveOperationException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                reset(f, pkg + "." + name);
            } else if (name.endsWith(".class")) {
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, AppProcess.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    Class<?> t = field.getType();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && t != String.class && t != String[].class && !field.isSynthetic()) {
                        field.setAccessible(true);
                        field.set(null, t == boolean.class ? (Object) false : t.isPrimitive() ? defaultNumber(t) : null);
                    }
                }
            }
        }
    }

    private static Object defaultNumber(Class<?> t) {
        return t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : t == float.class ? (Object) 0f
                : t == double.class ? (Object) 0d : t == short.class ? (Object) (short) 0 : t == byte.class ? (Object) (byte) 0 : (Object) (char) 0;
    }
}
