/*
 * Hosts the detail screen for one event. onCreate reads the event id, the event name and the
 * download and favourite flags from the launching Intent. It hides the action bar in favour of a
 * custom toolbar and places an EventDetailFragment built from those values into
 * event_detail_content. The fragment calls back through loadMenu, which reveals an icon whose
 * click opens SEWebViewActivity with the URL the fragment supplied, while the back icon finishes
 * the activity.
 */
package com.talralix.webcast.EventDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.utils.ManagerTypeface;
import com.talralix.webcast.utils.Utils;

public class EventDetailActivity extends BaseActivity implements EventDetailFragment.EventDetailFragmentListener {

    int mEvent;
    private LinearLayout llSelfStudyIcon;
    private ImageView backImageView;
    private TextView titlleTextView;

    private ImageView menuIconImageView;

    private String selfStudyUrl;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_event_detail;
    }

    @Override
    public void loadMenu(String url) {
        // Only a call made while the icon container is hidden records the URL, so later calls made
        // while it is on screen keep the earlier URL. isShown also requires every ancestor to be
        // visible and the view to be attached to a window.
        if (!llSelfStudyIcon.isShown()) {
            llSelfStudyIcon.setVisibility(View.VISIBLE);
            this.selfStudyUrl = url;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle intentData = getIntent().getExtras();

        // getExtras() must be non-null here, and getInt yields 0 when the event key is absent.
        mEvent = intentData.getInt("event_key");
        if (Utils.isNotEmpty(intentData.getString("event_name_key"))) {
            getSupportActionBar().setTitle(intentData.getString("event_name_key"));
        }

        // getBoolean already yields false for a missing key, and each flag also falls back to
        // false whenever Utils.isNotEmpty rejects the value.
        boolean isDownloads = Utils.isNotEmpty(intentData.getBoolean("mydownloads")) ? intentData.getBoolean("mydownloads") : false ;
        boolean isFavourites = Utils.isNotEmpty(intentData.getBoolean("myfavorites")) ? intentData.getBoolean("myfavorites") : false ;

        // The title set just above goes onto a bar that is hidden here, so the title the user sees
        // comes from tv_title further down.
        if (Utils.isNotEmpty(getSupportActionBar()))
            getSupportActionBar().hide();

        titlleTextView = (TextView) findViewById(R.id.tv_title);
        titlleTextView.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_ubuntu_regular));
        llSelfStudyIcon = (LinearLayout) findViewById(R.id.ll_ss_icon);
        menuIconImageView = (ImageView) findViewById(R.id.iv_menu_icon);

        menuIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailActivity.this, SEWebViewActivity.class);
                // selfStudyUrl is read when the click happens, so it carries whatever loadMenu
                // last stored, or null before any call.
                intent.putExtra("web_url", selfStudyUrl);
                startActivity(intent);
            }
        });

        backImageView = (ImageView) findViewById(R.id.toolbar_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (Utils.isNotEmpty(intentData.getString("event_name_key"))) {
            titlleTextView.setText(intentData.getString("event_name_key"));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EventDetailFragment contentFragment = EventDetailFragment.newInstance(mEvent, isFavourites,isDownloads);

        // replace runs on every onCreate, including recreation after a configuration change, so
        // each time a fresh fragment built from the same extras takes the container's place.
        fragmentTransaction.replace(R.id.event_detail_content, contentFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }

    /**
     * Below API 21 (Lollipop), vector resources are inflated through VectorDrawableCompat. From 21
     * on, the themed Resources.getDrawable overload is used, since that overload only exists from
     * that level.
     */
    public static Drawable setVectorForPreLollipop(int resourceId, Context context) {
        Drawable drawable = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(context.getResources(), resourceId, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(resourceId, context.getTheme());
        }
        return drawable;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
