/*
 * Main screen of the app. It adds a footer showing the app version and a header with user fields
 * to the drawer list, binds NavDrawerListAdapter over mItems and opens the drawer only on first
 * launch. Drawer clicks arrive through drawerListListener. The fragment registered through
 * setSelectedFragment gets the first chance to handle Back.
 */
package com.talralix.webcast.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.talralix.webcast.R;
import com.talralix.webcast.utils.CircularImageView;
import com.talralix.webcast.utils.Utils;
import com.drabenex.utils.SharedPreferencesManager;

public class MainDrawerActivity extends BaseDrawerActivity implements NavDrawerListAdapter.drawerListListener, BaseFragment.BackHandlerInterface {
    private ListView mItemList;
    private NavDrawerListAdapter adapter;
    ImageLoader mImageLoader;
    private BaseFragment selectedFragment;

    TextView mUserNameHeaderTextView;
    TextView mUserAddressHeaderTextView;
    CircularImageView mProfileImage;
    private String version;
    private String mResponse;
    private String mFragmentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mview = mInflater1.inflate(R.layout.drawer_footer_layout, null, false);
        TextView mTvVersion = (TextView) mview.findViewById(R.id.tv_ver);
        mTvVersion.setTypeface(mFUbantu_R);

        // The version name comes from the package manager and reads "v null" if the lookup fails.
        mTvVersion.setText("v " + getApplicationVertion());
        mTvVersion.setTypeface(mFUbantu_R);
        TextView txtvw_help_desk_lbl = (TextView) mview.findViewById(R.id.xtxtvwHelpDeskLbl);
        txtvw_help_desk_lbl.setTypeface(mFUbantu_R);
        mItemList.addFooterView(mview);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mHeaderView = mInflater.inflate(R.layout.drawer_header_layout, null, true);
        mUserNameHeaderTextView = (TextView) mHeaderView.findViewById(R.id.tv_user_name);
        mUserNameHeaderTextView.setTypeface(mFUbantu_R);
        mUserAddressHeaderTextView = (TextView) mHeaderView.findViewById(R.id.tv_user_address);
        mUserAddressHeaderTextView.setTypeface(mFUbantu_R);
        mProfileImage = (CircularImageView) mHeaderView.findViewById(R.id.profile_image);
        // Header and footer are added before setAdapter, as ListView needs them to wrap the
        // adapter.
        mItemList.addHeaderView(mHeaderView, null, true);


        adapter = new NavDrawerListAdapter(this, mItems, this,mFUbantu_R);
        mItemList.setAdapter(adapter);
        // The header occupies list row 0, so array index n maps to row n + 1; item 0 is therefore
        // checked as row 1.
        onDrawerItemClicked(0);
        mItemList.setItemChecked(1, true);
        mItemList.setSelection(1);

        // The first launch finds no stored value, stores "open" and opens the drawer; every later
        // launch closes it.
        if (SharedPreferencesManager.getInstance(getApplicationContext()).getValue("drawer_status") == null) {
            SharedPreferencesManager.getInstance(getApplicationContext()).setValue("drawer_status", "open");
            mDrawerLayout.openDrawer(mItemList);
        } else {
            mDrawerLayout.closeDrawer(mItemList);
        }

        // An optional "position" extra selects a drawer item; it is parsed with parseInt, so a
        // non-numeric value throws NumberFormatException.
        mFragmentPosition = getIntent().getStringExtra("position");
        if (Utils.isNotEmpty(mFragmentPosition)) {
            int pos = Integer.parseInt(mFragmentPosition);
            onDrawerItemClicked(pos);
        }
    }

    @Override
    public void onDrawerItemClicked(int position) {
        // Clears the Back handler so Back uses the default behaviour until the newly loaded
        // fragment registers itself in onStart.
        setSelectedFragment(null);
        switch (position) {
            case 0:
                loadFragment(null);
                break;
            case 1:
                loadFragment(null);
                break;


        }
        // Item 5 is never shown as checked; the other items check row position + 1 to allow for
        // the header.
        if (position != 5) {
            mItemList.setItemChecked(position + 1, true);
            mItemList.setSelection(position + 1);
        }
        mDrawerLayout.closeDrawer(mItemList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the field, which stays null if the package lookup fails.
     */
    private String getApplicationVertion() {
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Opens the store details page for this package through an ACTION_VIEW intent.
     */
    private void rateApp() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + MainDrawerActivity.this.getPackageName()));
        startActivity(i);
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    /**
     * Default Back runs when no fragment is registered or the fragment returns false.
     */
    @Override
    public void onBackPressed() {
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
