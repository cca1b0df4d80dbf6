/*
 * Shows upcoming events in a vertical RecyclerView with list dividers. onCreate creates the data
 * provider and the adapter over it, gives the provider the adapter and the activity, and attaches
 * the adapter to the list. onResume asks the provider to refresh on every resume, including the
 * first one after onCreate, so the adapter is already registered when the first refresh runs.
 */
package com.talralix.webcast.UpcomingWebcast;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;

public class UpcomingWebcastActivity extends BaseActivity {


    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    UpcomingWebcastDataProvider mDataProvider;
    RecyclerViewUpcomingWebcastAdapter upcomingWebcastAdapter;
    public Typeface mFUbantu_R;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_upcoming_webcast;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Upcoming Events");

        ///fetch data
        mDataProvider = new UpcomingWebcastDataProvider(this);
        upcomingWebcastAdapter = new RecyclerViewUpcomingWebcastAdapter(mDataProvider,
               this, mFUbantu_R);

        // The provider holds this adapter and the activity. Both are set here in onCreate, before
        // the refreshData call in onResume.
        mDataProvider.addUpcomingEventAdapter(upcomingWebcastAdapter);
        mDataProvider.setParentActivity(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.upcoming_webcast_list);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(upcomingWebcastAdapter);
        // The divider decoration reserves space under each row and draws the theme's divider
        // there.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL_LIST));
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, not only on first creation.
        mDataProvider.refreshData();
        super.onResume();
    }
}
