/*
 * Sets up the home screen as a vertical RecyclerView fed by singleton data providers for
 * categories and recent events. onCreate builds the list, wires each adapter to its provider,
 * resets the providers' previous totals to zero and starts the first load of recent events. The
 * activity also acts as the click and empty-data listener for both adapters. The options menu
 * inflates a menu resource and consumes the settings item without any further action.
 */
package com.talralix.webcast;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralix.webcast.Category.CategoryDataProvider;
import com.talralix.webcast.Category.RecyclerViewCategoryAdapter;
import com.talralix.webcast.RecentEvents.RecentEventsDataProvider;
import com.talralix.webcast.RecentEvents.RecyclerViewRecentEventsAdapter;
import com.talralix.webcast.model.category;
import com.talralix.webcast.model.event;
import com.talralix.webcast.utils.ManagerTypeface;

public class MainActivity extends Activity implements
		RecyclerViewRecentEventsAdapter.RecentEventListListener,
		RecyclerViewCategoryAdapter.CategoryRecycleListListener {

	private RecyclerView mRecyclerView;

	/**
	 * Adapters
	 */
	private RecyclerViewRecentEventsAdapter mRecyclerViewRecentEventsAdapter;
	private RecyclerViewCategoryAdapter mRecyclerViewCategoryAdapter;

	/**
	 * Layout manager for recycle view
	 **/
	private LinearLayoutManager mLayoutManager;

	public Typeface mFUbantu_R;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The typeface is loaded once here and passed into both adapters' constructors, so it has
		// to be set before either adapter is built.
		mFUbantu_R = ManagerTypeface.getTypeface(this, R.string.typeface_ubuntu_regular);
		mRecyclerView = findViewById(R.id.event_list);
		mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// The category adapter is attached first and then replaced by the recent-events adapter
		// further down, so the list ends up showing recent events.
		mRecyclerViewCategoryAdapter = new RecyclerViewCategoryAdapter(
				CategoryDataProvider.getInstance(getApplicationContext()), this, this,mFUbantu_R);
		mRecyclerView.setAdapter(mRecyclerViewCategoryAdapter);
		CategoryDataProvider.getInstance(MainActivity.this).setPreviousTotal(0);

		/**
		 * This adapter will be used for recent event listing. Add this adapter
		 * instance to data provider of recent events
		 */
		mRecyclerViewRecentEventsAdapter = new RecyclerViewRecentEventsAdapter(
				RecentEventsDataProvider.getInstance(getApplicationContext()), this,mFUbantu_R,this);
		// The adapter is registered with the provider before refreshData is called, so the
		// provider already knows it when the first load is requested.
		RecentEventsDataProvider.getInstance(getApplicationContext())
				.addRecentEventListingAdapter(mRecyclerViewRecentEventsAdapter);
		mRecyclerView.setAdapter(mRecyclerViewRecentEventsAdapter);
		RecentEventsDataProvider.getInstance(MainActivity.this)
				.setPreviousTotal(0);
		// Requests recent events with the provider's default page size, a second argument of 0 and
		// all three boolean flags false.
		RecentEventsDataProvider.getInstance(getApplicationContext())
				.refreshData(RecentEventsDataProvider._DEFAULT_PAGE_SIZE, 0, false, false, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true marks the settings item as handled, so it is not passed on to the
			// superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEmptyData(boolean isDataEmpty, boolean isRefreshActive) {
	}

	@Override
	public void viewClicked(View clickedView, category category,int position) {

	}

	@Override
	public void viewClicked(View clickedView, event event, int position) {

	}

}
