/*
 * Builds the home screen's tab strip and swaps the matching child fragment into vc_content
 * whenever a tab is selected, taking the start tab from the tab_position argument. On each resume
 * it looks up the media id saved in prefs and finds that media's satsang and event in the local
 * database. It then fills a bar with their names and a Base64 picture from prefs, or hides the bar
 * if nothing matches. Tapping the bar opens EventDetailActivity for that event.
 */
package com.talralix.webcast.ViewContainer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.talralix.webcast.Category.CategoryFragment;
import com.talralix.webcast.EventDetail.EventDetailActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.RecentEvents.RecentEventsFragment;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.model.event;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.utils.Utils;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home tabs: Recent, My Downloads, My Favorites and Categories, each shown in vc_content, plus a
 * "continue playing" bar for the media the players saved last (prefs last_media_id and
 * LAST_PLAYED_EVENT_PHOTO). Tapping the bar opens that media's event.
 */
public class ViewContainerFragment extends BaseFragment {
    /**
     * The array order fixes the positions that showTab maps to fragments: 0 recent, 1 downloads, 2
     * favorites, 3 categories.
     */
    private static final int[] TAB_TITLES = {R.string.vc_tab_recent, R.string.vc_tab_downloads,
            R.string.vc_tab_favorites, R.string.vc_tab_categories};
    /**
     * Set from the arguments in onCreate, by setTabPosition and by each showTab call; it picks the
     * selected tab when the view is built.
     */
    private int mTabPosition = 0;
    private TabLayout mTabLayout;
    private View mContinueBar;
    private ImageView mContinuePhoto;
    private TextView mContinueTitle, mContinueDesc;
    private event mLastEvent;

    public ViewContainerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabPosition = getArguments().getInt("tab_position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_container, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.vc_tabs);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // The second argument selects the start tab while the tabs are added. The listener is
            // attached only afterwards, so this selection does not call showTab, and onViewCreated
            // shows the content instead.
            mTabLayout.addTab(mTabLayout.newTab().setText(TAB_TITLES[i]), i == mTabPosition);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mContinueBar = view.findViewById(R.id.vc_continue_bar);
        mContinuePhoto = (ImageView) view.findViewById(R.id.vc_continue_photo);
        mContinueTitle = (TextView) view.findViewById(R.id.vc_continue_title);
        mContinueDesc = (TextView) view.findViewById(R.id.vc_continue_desc);
        mContinueBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLastEvent();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTab(mTabPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        showContinuePlayingBar();
    }

    public void setTabPosition(int position) {
        mTabPosition = position;
        // Selecting the tab fires the listener, which calls showTab, and the check avoids redoing
        // the current tab. Before the view exists, only the position is kept for onCreateView.
        if (mTabLayout != null && mTabLayout.getSelectedTabPosition() != position) {
            mTabLayout.getTabAt(position).select();
        }
    }

    public void hideContinuePlayingbar() {
        if (mContinueBar != null) {
            mContinueBar.setVisibility(View.GONE);
        }
    }

    private void showTab(int position) {
        mTabPosition = position;
        Fragment fragment;
        // Positions 1 and 2 pass the downloads or favorites flag to RecentEventsFragment; any
        // position other than 1 to 3 falls back to the general recent list.
        switch (position) {
            case 1:
                fragment = RecentEventsFragment.newInstance(true, false);
                break;
            case 2:
                fragment = RecentEventsFragment.newInstance(false, true);
                break;
            case 3:
                fragment = new CategoryFragment();
                break;
            default:
                fragment = RecentEventsFragment.newInstance(false, false);
                break;
        }
        // The child fragment manager ties the tab content to this fragment, and replace discards
        // the previous tab's fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.vc_content, fragment).commit();
    }

    /**
     * Shows the bar when the last played media is still stored; its satsang and event give the
     * texts, the saved artwork the picture.
     */
    private void showContinuePlayingBar() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        // A missing or non-numeric last_media_id gives a null satsang, so the bar is hidden.
        wbcst_satsang_list satsang = fetchSatsangOfMedia(prefs.getValue("last_media_id"));
        mLastEvent = satsang != null ? satsang.getEvent() : null;
        if (mLastEvent == null || mLastEvent.getEvent_id() == null) {
            hideContinuePlayingbar();
            return;
        }
        mContinueTitle.setText(satsang.getWebcastAppEventName());
        mContinueDesc.setText(mLastEvent.getWebcastAppProductName());
        String photo = prefs.getValue("LAST_PLAYED_EVENT_PHOTO");
        // The picture is hidden first so an earlier image does not stay visible when no valid
        // artwork is saved.
        mContinuePhoto.setVisibility(View.GONE);
        if (Utils.isNotEmpty(photo)) {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input; the catch
                // leaves the picture hidden while the rest of the bar still shows.
                byte[] art = Base64.decode(photo, Base64.DEFAULT);
                mContinuePhoto.setImageBitmap(BitmapFactory.decodeByteArray(art, 0, art.length));
                mContinuePhoto.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException e) {
            }
        }
        mContinueBar.setVisibility(View.VISIBLE);
    }

    private wbcst_satsang_list fetchSatsangOfMedia(String lastMediaId) {
        int mediaId;
        try {
            // Integer.parseInt also throws NumberFormatException for null, so an absent pref ends
            // here.
            mediaId = Integer.parseInt(lastMediaId);
        } catch (NumberFormatException e) {
            return null;
        }
        // mediaId is an int, so only digits enter the query.
        StringBuilder query = new StringBuilder("Select * from wbcst_satsang_list where satsang_id in"
                + " (select satsang_id from wbcst_satsang_media_details where media_id = " + mediaId + ")");
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("query", query);
        List<wbcst_satsang_list> list = new DatabaseDao<wbcst_satsang_list>(getActivity().getApplicationContext(),
                wbcst_satsang_list.class).select(new Parameters(null, map, false), null);
        // Only the first matching row is used when the media belongs to several satsangs.
        return Utils.isNotEmpty(list) ? list.get(0) : null;
    }

    private void openLastEvent() {
        // mLastEvent is set by the last showContinuePlayingBar call, so a tap opens the event
        // shown on the bar.
        if (mLastEvent == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        bundle.putInt("event_key", mLastEvent.getEvent_id());
        bundle.putString("event_name_key", mLastEvent.getWebcastAppProductName());
        bundle.putBoolean("mydownloads", false);
        bundle.putBoolean("myfavorites", false);
        startActivity(new Intent(getActivity(), EventDetailActivity.class).putExtras(bundle));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
