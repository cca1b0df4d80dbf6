/*
 * Hosts a JavaScript-enabled WebView on the URL from the intent and checks every navigation for
 * the login-complete address. The first time such a URL appears, whether as the start URL, a link
 * override or a page start, its query parameters become the stored profile and the activity ends.
 */
package com.talralix.webcast.Account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.model.user_profile;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.utils.SharedPreferencesManager;

/**
 * Shows extra "web_url" (account, help and other server pages). When the login flow reaches
 * LoginComplete, the profile it carries is stored and the screen closes.
 */
public class SEWebViewActivity extends BaseActivity {
    /**
     * The address is matched as a case-insensitive prefix, so the same address followed by a query
     * string still counts.
     */
    private static final String LOGIN_COMPLETE = "https://www.webcast.example/app/WebcastApp/LoginComplete";
    /**
     * Both shouldOverrideUrlLoading and onPageStarted can report the same URL, and this flag makes
     * sure the profile is saved only once.
     */
    private boolean loginDone = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sewebview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("web_url");
        WebView webView = (WebView) findViewById(R.id.sewebview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the login-complete page; any other
                // URL returns false and loads normally.
                return handleLoginComplete(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (handleLoginComplete(url)) {
                    // Covers navigations that reach onPageStarted without passing through
                    // shouldOverrideUrlLoading; the page is stopped because the activity is
                    // already finishing.
                    view.stopLoading();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        // A start URL that is already the login-complete address is handled without loading
        // anything.
        if (url != null && !handleLoginComplete(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Stores the LoginComplete profile as the only user_profile row, sets prefs deviceid and
     * mobileNo, tells the home screen and finishes. Other URLs return false.
     */
    private boolean handleLoginComplete(String url) {
        if (url == null || !url.regionMatches(true, 0, LOGIN_COMPLETE, 0, LOGIN_COMPLETE.length())) {
            return false;
        }
        if (loginDone) {
            return true;
        }
        loginDone = true;
        Uri uri = Uri.parse(url);
        user_profile profile = new user_profile();
        // A missing or non-numeric profileId stays null, while get_involved_id falls back to 0;
        // for example, profileId=abc gives null.
        profile.setProfileId(toInt(uri.getQueryParameter("profileId"), null));
        profile.setGet_involved_id(toInt(uri.getQueryParameter("get_involved_id"), 0));
        profile.setDeviceId(uri.getQueryParameter("deviceid"));
        profile.setMobileNo(uri.getQueryParameter("mobileNo"));
        profile.setName(uri.getQueryParameter("name"));
        profile.setEmail(uri.getQueryParameter("email"));
        profile.setImage(uri.getQueryParameter("image"));

        DatabaseDao<user_profile> dao = new DatabaseDao<user_profile>(getApplicationContext(), user_profile.class);
        dao.delete("delete from user_profile", null);
        dao.insert(profile, null, null);

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(getApplicationContext());
        prefs.setValue("deviceid", profile.getDeviceId());
        prefs.setValue("mobileNo", profile.getMobileNo());
        sendBroadcast(new Intent(NavigationDrawerActivity.USER_DETAILS_UPDATED));
        finish();
        return true;
    }

    private static Integer toInt(String value, Integer fallback) {
        try {
            // Integer.valueOf throws NumberFormatException for null as well as for non-digits, so
            // an absent parameter also yields the fallback.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
    }
}
