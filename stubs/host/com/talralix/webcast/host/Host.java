/*
 * Keeps its own activity stack and service table beside Robolectric. On each settle it starts what
 * the app asked for, ends finished activities, runs services and system downloads, and idles the
 * main looper until quiet.
 */
package com.talralix.webcast.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the rest of Android around the app under Robolectric (which records what the app asks for and runs
 * nothing): activity stack, services, permissions, system DownloadManager, WebView network. Used by HostMain and tests.
 */
public class Host {
    private static final Pattern IDLE = Pattern.compile("EPoll|Selector|Net\\.accept|FileInputStream\\.read|waitForReferencePendingList");

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication sa = shadowOf(app);
    final Screen screen = new Screen(this);
    final Web web = new Web(this);
    boolean menuOpen;
    private final List<Act> stack = new ArrayList<>();
    private final Map<ComponentName, Svc> services = new LinkedHashMap<>();
    private final Map<Intent.FilterComparison, Integer> binds = new HashMap<>();
    private final List<Long> delivered = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private final List<Long> fetched = new CopyOnWriteArrayList<>();
    private int startIds;

    private static class Act {
        ActivityController<? extends Activity> c;
        Intent intent;
        int code, state = 2;
        Activity caller;

        void pause() {
            if (state == 2) {
                c.pause();
                state = 1;
            }
        }

        void stop() {
            pause();
            if (state == 1) {
                c.stop();
                state = 0;
            }
        }

        void resume() {
            if (state == 0) {
                c.restart();
            }
            if (state < 2) {
                c.resume();
                state = 2;
            }
        }
    }

    private static class Svc {
        ServiceController<? extends Service> c;
        boolean started;
        int lastId;
        final List<ServiceConnection> conns = new ArrayList<>();
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
    }

    /** A new process of the app (see AppProcess) and the Android around it. */
    public Host() {
        AppProcess.start();
        // bindService asks this map for the binder to hand over: answer with the real service's binder
        try {
            ShadowInstrumentation si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field f = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
            f.setAccessible(true);
            Map<Object, Object> m = new HashMap<Object, Object>() {
                @Override
                public Object getOrDefault(Object k, Object d) {
                    if (containsKey(k)) {
                        return get(k);
                    }
                    bind(((Intent.FilterComparison) k).getIntent());
                    return containsKey(k) ? remove(k) : d;
                }
            };
            m.putAll((Map<?, ?>) f.get(si));
            f.set(si, m);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        sa.setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Starts the launcher activity as Android does when the app's icon is tapped. */
    public Host launch() {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo a = need(info(i), "launcher activity in the manifest");
        start(i.setPackage(null).setClassName(app, a.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), -1);
        return settle();
    }

    /** Starts one of the app's activities by class name (".MainActivity" within the app's package), as `am start -n` does. */
    public Host start(String activity) {
        start(new Intent().setClassName(app, activity.startsWith(".") ? app.getPackageName() + activity : activity), -1);
        return settle();
    }

    /** The activity on top, or null when the app has no activity left. */
    public Activity activity() {
        return stack.isEmpty() ? null : top().c.get();
    }

    /** The activity intents the app sent to other apps, oldest first. */
    public List<Intent> outside() {
        return outside;
    }

    /** Prints the screen (and saves its PNG under target/screens) and returns the text. */
    public String screen() {
        String s = screen.describe();
        System.out.print(s);
        return s;
    }

    /** A tap on the view whose text, hint, description or id name is (else contains) textOrId; "A > B": B in A's row. */
    public Host tap(String textOrId) {
        if (menuOpen && item(textOrId) != null) {
            return choose(textOrId);
        }
        screen.click(need(screen.find(textOrId, false), "view to tap: " + textOrId));
        menuOpen = false;
        return settle();
    }

    public Host type(String idOrHint, String text) {
        EditText e = (EditText) need(screen.find(idOrHint, true), "field: " + idOrHint);
        e.requestFocus();
        e.setText(text);
        e.setSelection(e.length());
        return settle();
    }

    /** The back key: closes the menu, a popup or a dialog first, else goes to the top activity. */
    public Host back() {
        PopupWindow p = sa.getLatestPopupWindow();
        Dialog d = null;
        for (Dialog x : ShadowDialog.getShownDialogs()) {
            d = x.isShowing() && screen.owner(x.getContext()) == activity() ? x : d;
        }
        if (menuOpen) {
            menuOpen = false;
        } else if (p != null && p.isShowing()) {
            p.dismiss();
        } else if (d != null) {
            d.onBackPressed();
        } else if (activity() != null) {
            activity().onBackPressed();
        }
        return settle();
    }

    /** Opens the options menu of the app bar. */
    public Host menu() {
        menuOpen = need(!screen.menus(false).isEmpty(), "options menu");
        return settle();
    }

    /** Chooses an item of the options menu or of the navigation drawer by its title. */
    public Host choose(String title) {
        MenuItem m = need(item(title), "menu item: " + title);
        menuOpen = false;
        boolean drawer = false;
        for (Menu menu : screen.menus(true)) {
            if (menu.findItem(m.getItemId()) == m) {
                drawer = !screen.menus(false).contains(menu);
                menu.performIdentifierAction(m.getItemId(), 0);
                break;
            }
        }
        // a drawer item may act only once the drawer has closed: give it a second
        return drawer ? settle().waitSeconds(1) : settle();
    }

    public Host drawer() {
        need(screen.first(DrawerLayout.class), "drawer").openDrawer(GravityCompat.START, false);
        return settle();
    }

    /** Scrolls the biggest scrollable view down by its height. */
    public Host scroll() {
        need(screen.scroll(), "scrollable view");
        return settle();
    }

    /** Lets n seconds pass on the app's clock, a second at a time. */
    public Host waitSeconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            settle();
        }
        return this;
    }

    /** Presses the notification action of that title, or the notification of that title; in a notification's own layout, its button of that name or id (a text there: the notification). */
    public Host notification(String title) {
        PendingIntent p = null;
        for (Notification n : screen.notifications()) {
            p = title.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) ? n.contentIntent : p;
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                p = title.equalsIgnoreCase(String.valueOf(n.actions[i].title)) ? n.actions[i].actionIntent : p;
            }
            View c = p == null ? screen.custom(n) : null;
            for (View v : c == null ? new ArrayList<View>() : Screen.all(c, new ArrayList<>())) {
                if (p == null && Screen.matches(v, title, false)) {
                    if (v.hasOnClickListeners()) {
                        v.performClick();
                        return settle();
                    }
                    p = n.contentIntent;
                }
            }
        }
        try {
            need(p, "notification action: " + title).send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /**
     * The device's connection: "wifi", "mobile" or "none"; registered receivers hear CONNECTIVITY_ACTION. It is not
     * sticky here: Robolectric hands a sticky intent to a receiver inside registerReceiver, Android only later.
     */
    public Host network(String kind) {
        AppProcess.connect(kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : kind.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : -1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return settle();
    }

    public Host follow(String linkText) {
        web.follow(linkText);
        return settle();
    }

    public Host submit(Map<String, String> fields) {
        web.submit(fields);
        return settle();
    }

    /** Ends every activity and service, as when the app's process ends. */
    public void quit() {
        // Unlike a killed Android process, which gets no lifecycle callbacks, each activity here
        // is stopped and destroyed and each service destroyed.
        while (!stack.isEmpty()) {
            end(top());
        }
        for (Svc s : services.values()) {
            s.c.destroy();
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper in short steps, its clock moving with real time while the app's threads work, and
     * does what the app asked Android for, until all is quiet (at most 20 s).
     */
    public Host settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000, t0 = SystemClock.uptimeMillis();
        for (int quiet = 0; quiet < 5 || SystemClock.uptimeMillis() - t0 < 300; main.idleFor(20, TimeUnit.MILLISECONDS)) {
            main.idle();
            boolean busy = process() | busy();
            quiet = busy ? 0 : quiet + 1;
            if (System.currentTimeMillis() > end) {
                System.out.println("(still busy after 20 s)");
                break;
            }
            if (busy) {
                LockSupport.parkNanos(20000000);
            }
        }
        return this;
    }

    private static <T> T need(T v, String what) {
        if (v == null || Boolean.FALSE.equals(v)) {
            throw new IllegalStateException("no " + what);
        }
        return v;
    }

    private Act top() {
        return stack.get(stack.size() - 1);
    }

    private MenuItem item(String title) {
        for (Menu m : screen.menus(true)) {
            MenuItem i = item(m, title);
            if (i != null) {
                return i;
            }
        }
        return null;
    }

    private static MenuItem item(Menu m, String title) {
        MenuItem found = null;
        for (int i = 0; found == null && i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            found = it.isVisible() && title.equalsIgnoreCase(String.valueOf(it.getTitle()).trim()) ? it
                    : it.hasSubMenu() ? item(it.getSubMenu(), title) : null;
        }
        return found;
    }

    private boolean process() {
        boolean did = false;
        for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; did = true) {
            start(r.intent, r.requestCode);
        }
        sa.clearNextStartedActivities();
        did |= services();
        did |= finished();
        did |= downloads();
        return did | web.process() | slide();
    }

    /** Draws a frame of the drawer's slide, as the display would (nothing draws here); true while it slides. */
    private boolean slide() {
        DrawerLayout d = screen.first(DrawerLayout.class);
        if (d == null) {
            return false;
        }
        d.computeScroll();
        return ((ViewDragHelper) ReflectionHelpers.getField(d, "mLeftDragger")).getViewDragState() == ViewDragHelper.STATE_SETTLING;
    }

    /** True while a non-daemon thread (of the app or the stand-in server) works or sleeps. */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] st = e.getValue();
            String top = st.length == 0 ? "" : st[0].getClassName() + "." + st[0].getMethodName();
            if (e.getKey() != Thread.currentThread() && !e.getKey().isDaemon() && !top.isEmpty()
                    && (e.getKey().getState() == Thread.State.RUNNABLE ? !IDLE.matcher(top).find() : top.equals("java.lang.Thread.sleep"))) {
                return true;
            }
        }
        return false;
    }

    // Activities

    private ActivityInfo info(Intent i) {
        ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
        return r == null || !r.activityInfo.packageName.equals(app.getPackageName()) ? null : r.activityInfo;
    }

    private void start(Intent intent, int code) {
        Act top = stack.isEmpty() ? null : top();
        Activity caller = top == null ? null : top.c.get();
        ActivityInfo a = info(intent);
        // Unlike Android, no permission dialog appears: every requested permission is granted at
        // once and reported back as PERMISSION_GRANTED.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            sa.grantPermissions(names);
            System.out.println("(permission " + String.join(", ", names) + ": Allow)");
            top.pause();
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
            top.resume();
            return;
        }
        // An intent that does not resolve to this app is only recorded: no other app opens, and a
        // caller waiting for a result gets RESULT_CANCELED at once.
        if (a == null) {
            System.out.println("(outside the app: " + intent + ")");
            outside.add(intent);
            if (code >= 0 && caller != null) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // All activities share this one stack, unlike Android's separate tasks: of the intent
        // flags only CLEAR_TASK, CLEAR_TOP and SINGLE_TOP are read, so NEW_TASK and task affinity
        // change nothing.
        int f = intent.getFlags();
        boolean single = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || a.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        while ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) {
            end(top());
        }
        int k = stack.size() - 1;
        while (k >= 0 && !stack.get(k).c.get().getClass().getName().equals(a.name)) {
            k--;
        }
        while (k >= 0 && ((f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || a.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK) && stack.size() > k + (single ? 1 : 0)) {
            end(top());
        }
        top = stack.isEmpty() ? null : top();
        if (top != null && single && top.c.get().getClass().getName().equals(a.name) && !top.c.get().isFinishing()) {
            top.pause();
            top.c.newIntent(intent);
            top.resume();
            return;
        }
        if (top != null) {
            top.pause();
        }
        Act n = new Act();
        n.c = Robolectric.buildActivity(cls(a.name, Activity.class), new Intent(intent).setClassName(app, a.name)).setup();
        n.intent = intent;
        n.code = code;
        n.caller = caller;
        stack.add(n);
        if (top != null) {
            top.stop();
        }
    }

    /** Ends the finished activities; the one below resumes, with the result when it asked for one. */
    private boolean finished() {
        boolean did = false;
        for (int k = stack.size() - 1; k >= 0; k--) {
            Act x = stack.get(k);
            if (x.c.get().isFinishing()) {
                did = true;
                boolean wasTop = x == top();
                x.pause();
                stack.remove(k);
                if (x.code >= 0 && x.caller != null && !x.caller.isDestroyed()) {
                    ShadowActivity s = shadowOf(x.c.get());
                    shadowOf(x.caller).receiveResult(x.intent, s.getResultCode(), s.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    top().resume();
                }
                x.stop();
                x.c.destroy();
            }
        }
        return did;
    }

    private void end(Act x) {
        x.stop();
        x.c.destroy();
        stack.remove(x);
    }

    private <T> Class<? extends T> cls(String name, Class<T> type) {
        return ReflectionHelpers.loadClass(app.getClassLoader(), name).asSubclass(type);
    }

    // Services

    private ComponentName component(Intent i) {
        ResolveInfo r = app.getPackageManager().resolveService(i, 0);
        ComponentInfo s = r == null ? null : r.serviceInfo;
        return s == null || !s.packageName.equals(app.getPackageName()) ? null : new ComponentName(s.packageName, s.name);
    }

    private void bind(Intent i) {
        Intent.FilterComparison k = new Intent.FilterComparison(i);
        binds.merge(k, 1, Integer::sum);
        ComponentName cn = component(i);
        if (cn != null) {
            Svc s = service(cn, i);
            List<ServiceConnection> b = sa.getBoundServiceConnections();
            s.conns.add(b.get(b.size() - 1));
            if (!s.binders.containsKey(k)) {
                s.binders.put(k, s.c.get().onBind(i));
            }
            sa.setComponentNameAndServiceForBindServiceForIntent(i, cn, s.binders.get(k));
        }
    }

    private Svc service(ComponentName cn, Intent i) {
        Svc s = services.get(cn);
        if (s == null) {
            s = new Svc();
            s.c = Robolectric.buildService(cls(cn.getClassName(), Service.class), i).create();
            services.put(cn, s);
            running();
        }
        return s;
    }

    /** Starts, stops, unbinds and ends services as the app asked (bindService is listed as a start too). */
    private boolean services() {
        boolean did = false;
        for (Intent i; (i = sa.getNextStartedService()) != null; did = true) {
            Intent.FilterComparison k = new Intent.FilterComparison(i);
            Integer n = binds.remove(k);
            ComponentName cn = component(i);
            if (n != null && n > 1) {
                binds.put(k, n - 1);
            } else if (n == null && cn == null) {
                System.out.println("(outside the app: " + i + ")");
            } else if (n == null) {
                Svc s = service(cn, i);
                s.started = true;
                s.c.withIntent(i).startCommand(0, s.lastId = ++startIds);
            }
        }
        for (Intent i; (i = sa.getNextStoppedService()) != null; did = true) {
            Svc s = services.get(component(i));
            if (s != null) {
                s.started = false;
            }
        }
        List<ServiceConnection> bound = sa.getBoundServiceConnections();
        for (Iterator<Svc> it = services.values().iterator(); it.hasNext(); ) {
            Svc s = it.next();
            ShadowService ss = shadowOf(s.c.get());
            if (ss.isStoppedBySelf()) {
                s.started &= ss.getStopSelfId() != 0 && ss.getStopSelfId() != s.lastId;
                ReflectionHelpers.setField(ss, "selfStopped", false);
                ReflectionHelpers.setField(ss, "stopSelfId", 0);
            }
            boolean had = !s.conns.isEmpty();
            s.conns.retainAll(bound);
            if (had && s.conns.isEmpty()) {
                s.c.unbind();
                s.binders.clear();
            }
            if (!s.started && s.conns.isEmpty()) {
                s.c.destroy();
                it.remove();
                did = true;
            }
        }
        if (did) {
            running();
        }
        return did;
    }

    /** What ActivityManager.getRunningServices reports. */
    private void running() {
        List<ActivityManager.RunningServiceInfo> l = new ArrayList<>();
        for (Map.Entry<ComponentName, Svc> e : services.entrySet()) {
            ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
            r.service = e.getKey();
            r.started = e.getValue().started;
            l.add(r);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(l);
    }

    // The system DownloadManager

    private boolean downloads() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // a finished download leaves the app's status-filtered queries once the app has had its broadcast
        boolean did = !delivered.isEmpty();
        for (long id : delivered) {
            dm.remove(id);
        }
        delivered.clear();
        for (Long id : fetched) {
            fetched.remove(id);
            delivered.add(id);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) id).setPackage(app.getPackageName()));
        }
        Cursor c = dm.query(new DownloadManager.Query());
        while (c.moveToNext()) {
            long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
            if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == 0) {
                shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
                new Thread(() -> fetch(dm, id), "download-" + id).start();
                did = true;
            }
        }
        c.close();
        return did || !delivered.isEmpty();
    }

    /**
     * On a thread of its own, GETs the request's URI into its destination, counting the bytes; a request removed
     * meanwhile stops and loses its file. The next settle sends ACTION_DOWNLOAD_COMPLETE.
     */
    private void fetch(DownloadManager dm, long id) {
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
        File f = new File(r.getDestination().getPath());
        String result;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
            if (c.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            r.setTotalSize(c.getContentLengthLong());
            f.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(f)) {
                byte[] b = new byte[1024];
                for (int n; (n = in.read(b)) != -1 && shadowOf(dm).getRequest(id) != null; ) {
                    out.write(b, 0, n);
                    r.setBytesSoFar(r.getBytesSoFar() + n);
                }
            }
            if (shadowOf(dm).getRequest(id) == null) {
                f.delete();
                System.out.println("(download " + r.getUri() + ": removed)");
                return;
            }
            r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            result = f.length() + " bytes to " + f;
        } catch (IOException e) {
            r.setStatus(DownloadManager.STATUS_FAILED);
            result = "failed: " + e.getMessage();
        }
        System.out.println("(download " + r.getUri() + ": " + result + ")");
        fetched.add(id);
    }
}
