/*
 * Builds the toolbar and navigation drawer around a content frame and offers two ways to swap
 * fragments into content_frame. onCreate must run before either fragment loader, because it sets
 * the FragmentManager they use. The drawer toggle is bound to the toolbar so the home button opens
 * the drawer.
 */
package com.talralix.webcast.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talralix.webcast.R;

public class BaseDrawerActivity extends BaseActivity {
    public DrawerLayout mDrawerLayout;

    private FragmentManager fm;
    public String[] mItems;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    Toolbar mToolbar;

    @Override
    protected int getLayoutResource() {
        return R.layout.new_base_drawer_activity;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
            }
        });


        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);


        mToolbar.setTitle(getString(R.string.app_name));


        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mToolbar, R.string.navigation_drawer_opened,
                R.string.navigation_drawer_closed) {

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                // Passing 0 instead of the real offset keeps the toggle icon from animating as the
                // drawer slides.
                super.onDrawerSlide(drawerView, 0);
            }

        };

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
    }


    /**
     * Uses the fragment's class name as its back-stack name. popBackStackImmediate with flag 0
     * pops down to an existing entry of that name and keeps it. If nothing was popped and no
     * fragment carries that tag, one specific class name gets a tagged, named entry so later calls
     * can find it again. Every other class gets an untagged, unnamed entry, so it can never be
     * popped by name. In all cases f replaces the frame and is pushed onto the back stack.
     */
    public void loadFragmentInStack(Fragment f) {
        String name = f.getClass().getName();
        boolean fragmentPopped = fm.popBackStackImmediate(name, 0);
        FragmentTransaction ft = fm.beginTransaction();
        if (!fragmentPopped && fm.findFragmentByTag(name) == null) {
            if (name.equalsIgnoreCase("com.rr.consultants.property.PropertyListFragment")) {
                ft.replace(R.id.content_frame, f, name);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(name);
                ft.commit();
            } else {
                ft.replace(R.id.content_frame, f);
                ft.addToBackStack(null);
                ft.commit();
            }

        } else {
            ft.replace(R.id.content_frame, f);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Replaces the frame without adding to the back stack, so Back does not return to the previous
     * fragment; any exception is printed and swallowed.
     */
    public void loadFragment(Fragment f) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.replace(R.id.content_frame, f);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }
}
