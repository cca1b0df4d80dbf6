/*
 * Drives Robolectric WebViews over real HTTP. process walks the views under the first screen root
 * and loads any URL newly passed to loadUrl, or any view whose current URL moved away from the one
 * last recorded. go fetches the page, following redirects by hand, parses its title, text, links
 * and forms into a Page kept per WebView, and reports the load to the view's WebViewClient and
 * WebChromeClient. describe prints that page, while follow and submit act on the shown view's page
 * as a tap or a form submission would.
 */
package com.talralix.webcast.host;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WebView's network part, which Robolectric leaves out: loads pages from the stand-in server and hands
 * redirects, followed links and submitted forms to the app's WebViewClient as a WebView does.
 */
class Web {
    private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>", CI);
    private static final Pattern FORM = Pattern.compile("<form\\b([^>]*)>(.*?)</form>", CI);
    private static final Pattern INPUT = Pattern.compile("<(?:input|textarea|select)\\b([^>]*)>", CI);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", CI);

    /** A loaded page: its title, text, links (text, URL) and forms (method, action, fields). */
    private static class Page {
        final String url, title;
        String text;
        final List<String[]> links = new ArrayList<>();
        final List<Form> forms = new ArrayList<>();

        Page(String url, String html) {
            this.url = url;
            Matcher m = TITLE.matcher(html);
            title = m.find() ? clean(m.group(1)) : "";
            for (m = LINK.matcher(html); m.find(); ) {
                String t = clean(m.group(2));
                links.add(new String[]{t.isEmpty() ? m.group(1) : t, abs(url, unescape(m.group(1)))});
            }
            for (m = FORM.matcher(html); m.find(); ) {
                forms.add(new Form(url, m.group(1), m.group(2)));
            }
            StringBuilder sb = new StringBuilder();
            // Script elements are only cut from the text and never run, unlike a WebView with
            // JavaScript enabled.
            for (String line : html.replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", " ")
                    .replaceAll("(?i)</?(br|p|div|li|tr|h\\d|form|table|ul|ol|label|button)\\b[^>]*>", "\n").split("\n")) {
                String t = clean(line);
                sb.append(t.isEmpty() ? "" : "    " + t + "\n");
            }
            text = sb.toString();
        }
    }

    private static class Form {
        final String action, method;
        final Map<String, String> fields = new LinkedHashMap<>();

        Form(String url, String attrs, String inner) {
            action = abs(url, attr(attrs, "action", ""));
            method = attr(attrs, "method", "get").toLowerCase();
            for (Matcher m = INPUT.matcher(inner); m.find(); ) {
                String name = attr(m.group(1), "name", null), type = attr(m.group(1), "type", "text");
                if (name != null && !type.matches("(?i)submit|button")) {
                    fields.put(name, attr(m.group(1), "value", ""));
                }
            }
        }
    }

    private final Host host;
    private final Map<WebView, Page> pages = new WeakHashMap<>();
    private final Map<WebView, String> loaded = new WeakHashMap<>();
    private final Map<WebView, String> at = new WeakHashMap<>();

    Web(Host host) {
        this.host = host;
    }

    /** Loads what the app asked its WebViews for: a loadUrl, or a step back in their history. */
    boolean process() {
        boolean did = false;
        for (WebView v : views()) {
            String last = shadowOf(v).getLastLoadedUrl();
            if (last != null && last != loaded.get(v)) {
                loaded.put(v, last);
                go(v, last, false, null, true);
                did = true;
            } else if (v.getUrl() != null && at.containsKey(v) && !v.getUrl().equals(at.get(v))) {
                go(v, v.getUrl(), false, null, false);
                did = true;
            }
        }
        return did;
    }

    void describe(WebView v, StringBuilder sb) {
        Page p = pages.get(v);
        sb.append(p == null ? "  web: (nothing loaded)\n" : "  web " + p.url + " \"" + p.title + "\":\n" + p.text);
        if (p != null && !p.links.isEmpty()) {
            sb.append("    links:");
            for (String[] l : p.links) {
                sb.append(" [").append(l[0]).append(']');
            }
            sb.append('\n');
        }
        for (Form f : p == null ? new ArrayList<Form>() : p.forms) {
            sb.append("    form ").append(f.method).append(' ').append(f.action).append(':');
            for (Map.Entry<String, String> e : f.fields.entrySet()) {
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
            sb.append('\n');
        }
    }

    /** A tap on the link whose text is (else contains) linkText. */
    void follow(String linkText) {
        WebView v = shown();
        for (int loose = 0; loose < 2; loose++) {
            for (String[] l : pages.get(v).links) {
                if (loose == 0 ? l[0].equalsIgnoreCase(linkText) : l[0].toLowerCase().contains(linkText.toLowerCase())) {
                    go(v, l[1], true, null, true);
                    return;
                }
            }
        }
        throw new IllegalStateException("no link: " + linkText);
    }

    /** Fills the form that has these fields (else the first) and submits it. */
    void submit(Map<String, String> given) {
        WebView v = shown();
        Form f = null;
        for (Form x : pages.get(v).forms) {
            f = f == null || x.fields.keySet().containsAll(given.keySet()) ? x : f;
        }
        if (f == null) {
            throw new IllegalStateException("no form on the page");
        }
        Map<String, String> all = new LinkedHashMap<>(f.fields);
        all.putAll(given);
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), UTF_8)).append('=').append(URLEncoder.encode(e.getValue(), UTF_8));
        }
        boolean post = f.method.equals("post");
        go(v, post ? f.action : f.action.replaceAll("[?#].*$", "") + "?" + q, true, post ? q.toString() : null, true);
    }

    private List<WebView> views() {
        List<WebView> l = new ArrayList<>();
        List<View> roots = host.screen.roots();
        for (View v : roots.isEmpty() ? roots : Screen.all(roots.get(0), new ArrayList<>())) {
            if (v instanceof WebView) {
                l.add((WebView) v);
            }
        }
        return l;
    }

    private WebView shown() {
        for (WebView v : views()) {
            if (v.isShown() && pages.containsKey(v)) {
                return v;
            }
        }
        throw new IllegalStateException("no web page on the screen");
    }

    /** Navigates as a WebView does: a user's GET goes past shouldOverrideUrlLoading first, each redirect too. */
    @SuppressWarnings("deprecation")
    private void go(WebView v, String url, boolean user, String body, boolean push) {
        ShadowWebView s = shadowOf(v);
        WebViewClient client = s.getWebViewClient() != null ? s.getWebViewClient() : new WebViewClient();
        try {
            if (user && body == null && override(client, v, url, false)) {
                return;
            }
            client.onPageStarted(v, url, null);
            Page p;
            try {
                for (int hops = 0; ; hops++) {
                    // Any URL not starting with http, such as about:blank or a data: URL, gets an
                    // error page here, whereas a real WebView loads those schemes itself.
                    if (!url.startsWith("http")) {
                        throw new IOException("unknown URL scheme");
                    }
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setInstanceFollowRedirects(false);
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        c.getOutputStream().write(body.getBytes(UTF_8));
                    }
                    int code = c.getResponseCode();
                    String loc = c.getHeaderField("Location");
                    if (code / 100 == 3 && loc != null && hops < 20) {
                        url = new URL(new URL(url), loc).toString();
                        body = null;
                        if (override(client, v, url, true)) {
                            return;
                        }
                        continue;
                    }
                    // A status of 400 or more only shows the error body; onReceivedHttpError,
                    // which a real WebViewClient gets for such answers, is never called here.
                    InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                    p = new Page(url, in == null ? "" : new String(in.readAllBytes(), UTF_8));
                    break;
                }
            } catch (IOException e) {
                p = new Page(url, "");
                p.text = "    (cannot load: " + e.getMessage() + ")\n";
                client.onReceivedError(v, WebViewClient.ERROR_CONNECT, String.valueOf(e.getMessage()), url);
            }
            pages.put(v, p);
            if (push) {
                s.pushEntryToHistory(p.url);
            }
            if (s.getWebChromeClient() != null) {
                s.getWebChromeClient().onProgressChanged(v, 100);
                s.getWebChromeClient().onReceivedTitle(v, p.title);
            }
            client.onPageFinished(v, p.url);
        } finally {
            at.put(v, v.getUrl());
        }
    }

    private static boolean override(WebViewClient client, WebView v, String url, boolean redirect) {
        return client.shouldOverrideUrlLoading(v, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return redirect;
            }

            public boolean hasGesture() {
                return !redirect;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        });
    }

    private static String abs(String base, String href) {
        try {
            return new URL(new URL(base), href).toString();
        } catch (IOException e) {
            return href;
        }
    }

    private static String attr(String attrs, String name, String dflt) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", CI).matcher(attrs);
        return !m.find() ? dflt : unescape(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
    }

    private static String clean(String html) {
        return unescape(html.replaceAll("<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
    }

    private static String unescape(String s) {
        return s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
