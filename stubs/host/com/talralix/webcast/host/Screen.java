package com.talralix.webcast.host;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION;
import static android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
import static org.robolectric.Shadows.shadowOf;

/** The screen: the top activity's window with its dialogs and popups, as text, as a PNG, and to act on. */
class Screen {
    private static int shots;
    private final Host host;
    private final Rect rect = new Rect();
    private int toasts;

    Screen(Host host) {
        this.host = host;
    }

    String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = host.activity();
        sb.append("== ").append(a == null ? "(no activity: the app is closed)" : a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"").append(" ==\n");
        List<View> roots = roots();
        for (View r : roots) {
            sb.append(r == roots.get(0) ? "" : type(r) == TYPE_APPLICATION ? "  -- dialog --\n" : "  -- popup --\n");
            walk(r, sb);
        }
        if (host.menuOpen) {
            sb.append("  menu:");
            for (Menu m : menus(false)) {
                items(m, sb);
            }
            sb.append('\n');
        }
        List<Toast> ts = host.sa.getShownToasts();
        for (; toasts < ts.size(); toasts++) {
            sb.append("  toast: ").append((String) ReflectionHelpers.getField(shadowOf(ts.get(toasts)), "text")).append('\n');
        }
        for (Notification n : notifications()) {
            View c = custom(n);
            sb.append("  notification: ").append(c != null ? String.join(" | ", texts(c, new ArrayList<>())) : n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                sb.append(" [").append(n.actions[i].title).append(']');
            }
            sb.append('\n');
        }
        if (a != null && ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            sb.append("  png: ").append(png(roots, a)).append('\n');
        }
        return sb.toString();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A notification's own layout (RemoteViews), as the status bar shows it; its buttons send their PendingIntents. */
    View custom(Notification n) {
        RemoteViews rv = n.bigContentView != null ? n.bigContentView : n.contentView;
        return rv == null ? null : rv.apply(host.app, new FrameLayout(host.app), (v, p, r) -> {
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            return true;
        });
    }

    /** The top activity's window first, then its dialogs and popups, bottom to top. */
    List<View> roots() {
        List<View> out = new ArrayList<>();
        Activity a = host.activity();
        if (a != null) {
            out.add(a.getWindow().getDecorView());
            List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            for (View r : new ArrayList<>(all)) {
                Activity o = owner(r.getContext());
                if (type(r) != TYPE_BASE_APPLICATION && r.isShown() && (o == a || o == null)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    Activity owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The first shown view, top window first, whose id name, text, hint or description is (else contains) key. */
    View find(String key, boolean edit) {
        int gt = key.indexOf(" > ");
        List<View> in = new ArrayList<>();
        if (gt < 0) {
            in.addAll(roots());
            Collections.reverse(in);
        } else {
            View v = find(key.substring(0, gt), false);
            while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            if (v != null) {
                in.add(v);
            }
            key = key.substring(gt + 3);
        }
        for (int loose = 0; loose < 2; loose++) {
            for (View r : in) {
                for (View v : all(r, new ArrayList<>())) {
                    if ((!edit || v instanceof EditText) && shown(v) && matches(v, key.replaceFirst("^#", ""), loose == 1)) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    static boolean matches(View v, String key, boolean loose) {
        CharSequence[] names = {name(v), v.getContentDescription(), v instanceof TextView ? ((TextView) v).getText() : null,
                v instanceof TextView ? ((TextView) v).getHint() : null};
        for (CharSequence n : names) {
            String s = n == null ? "" : n.toString().trim();
            if (!s.isEmpty() && (loose ? s.toLowerCase().contains(key.toLowerCase()) : s.equalsIgnoreCase(key))) {
                return true;
            }
        }
        return false;
    }

    /** A finger on the view: the first clickable view from it upwards takes the click, else the list row. */
    void click(View v) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.isClickable() || x.hasOnClickListeners()) {
                x.performClick();
                return;
            }
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> l = (AdapterView<?>) x.getParent();
                int p = l.getPositionForView(x);
                l.performItemClick(x, p, l.getItemIdAtPosition(p));
                return;
            }
        }
        v.performClick();
    }

    boolean scroll() {
        List<View> roots = roots();
        View best = null;
        for (View v : roots.isEmpty() ? roots : all(roots.get(roots.size() - 1), new ArrayList<>())) {
            if (shown(v) && v.canScrollVertically(1) && (best == null || v.getHeight() * v.getWidth() > best.getHeight() * best.getWidth())) {
                best = v;
            }
        }
        if (best instanceof AbsListView) {
            ((AbsListView) best).scrollListBy(best.getHeight());
        } else if (best != null) {
            best.scrollBy(0, best.getHeight());
        }
        return best != null;
    }

    <T> T first(Class<T> c) {
        List<View> roots = roots();
        for (View v : roots.isEmpty() ? roots : all(roots.get(0), new ArrayList<>())) {
            if (c.isInstance(v)) {
                return c.cast(v);
            }
        }
        return null;
    }

    /** The app bar's menus, and with drawer the navigation drawer's. */
    List<Menu> menus(boolean drawer) {
        List<Menu> l = new ArrayList<>();
        List<View> roots = roots();
        for (View v : roots.isEmpty() ? roots : all(roots.get(0), new ArrayList<>())) {
            if (v instanceof Toolbar && ((Toolbar) v).getMenu().size() > 0 || drawer && v instanceof NavigationView) {
                l.add(v instanceof Toolbar ? ((Toolbar) v).getMenu() : ((NavigationView) v).getMenu());
            }
        }
        return l;
    }

    static List<View> all(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static void items(Menu m, StringBuilder sb) {
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) {
                sb.append(" [").append(m.getItem(i).getTitle()).append(']');
                if (m.getItem(i).hasSubMenu()) {
                    items(m.getItem(i).getSubMenu(), sb);
                }
            }
        }
    }

    private void walk(View v, StringBuilder sb) {
        if (!shown(v)) {
            return;
        }
        if (v instanceof WebView) {
            host.web.describe((WebView) v, sb);
        } else if (v instanceof AdapterView || v instanceof RecyclerView) {
            boolean rv = v instanceof RecyclerView;
            RecyclerView.Adapter<?> ad = rv ? ((RecyclerView) v).getAdapter() : null;
            sb.append("  list").append(id(v)).append(" (").append(rv ? ad == null ? 0 : ad.getItemCount() : ((AdapterView<?>) v).getCount()).append(" rows):\n");
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = ((ViewGroup) v).getChildAt(i);
                List<String> t = texts(row, new ArrayList<>());
                int p = rv ? ((RecyclerView) v).getChildAdapterPosition(row) : ((AdapterView<?>) v).getPositionForView(row);
                sb.append(t.isEmpty() ? "" : "    " + (p + 1) + ". " + String.join(" | ", t) + "\n");
            }
        } else {
            String s = label(v);
            sb.append(s == null ? "" : "  " + s + "\n");
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private List<String> texts(View v, List<String> out) {
        for (View x : all(v, new ArrayList<>())) {
            String s = shown(x) || !x.isAttachedToWindow() && visible(x) ? label(x) : null;
            if (s != null) {
                out.add(s);
            }
        }
        return out;
    }

    private static String label(View v) {
        String id = id(v);
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : "";
        if (v instanceof EditText) {
            CharSequence hint = ((EditText) v).getHint();
            return "field" + id + ": \"" + t + "\"" + (hint == null ? "" : " (" + hint + ")");
        }
        if (v instanceof CompoundButton) {
            return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + t + id;
        }
        boolean button = v.isClickable() || v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && ((View) v.getParent()).isClickable();
        if (v instanceof TextView && t.toString().trim().length() > 0) {
            // a button whose look the app switches by its tag (download, delete...) shows the tag unless it is the text
            Object tag = v.getTag() instanceof String && !t.toString().trim().equalsIgnoreCase((String) v.getTag()) ? v.getTag() : null;
            return button ? "[" + t.toString().trim() + "]" + id + (tag == null ? "" : " {" + tag + "}") : t.toString().trim();
        }
        return v instanceof ImageView && v.hasOnClickListeners() ? "[" + (v.getContentDescription() == null ? "image" : v.getContentDescription()) + "]" + id : null;
    }

    private static boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE && (!(v.getParent() instanceof View) || visible((View) v.getParent()));
    }

    /** Visible and, once laid out, at least partly on the screen. */
    private boolean shown(View v) {
        return v.isShown() && (v.getWidth() == 0 && v.getHeight() == 0 || v.getGlobalVisibleRect(rect));
    }

    private static String name(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String id(View v) {
        String n = name(v);
        return n == null ? "" : " #" + n;
    }

    private static int type(View r) {
        return r.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) r.getLayoutParams()).type : 0;
    }

    /** Draws the windows into target/screens/NNN-Activity.png, dialogs centred over a dimmed activity. */
    private static File png(List<View> roots, Activity a) {
        View d = roots.get(0);
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (View r : roots) {
            c.save();
            int[] xy = new int[2];
            r.getLocationOnScreen(xy);
            if (r != d && type(r) == TYPE_APPLICATION) {
                c.drawColor(0x99000000);
                xy = new int[]{(d.getWidth() - r.getWidth()) / 2, (d.getHeight() - r.getHeight()) / 2};
            }
            c.translate(xy[0], xy[1]);
            r.draw(c);
            c.restore();
        }
        File f = new File("target/screens", String.format("%03d-%s.png", ++shots, a.getClass().getSimpleName()));
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }
}
