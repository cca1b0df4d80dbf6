/*
 * Activity that only supplies the detail layout to BaseActivity and ignores fragment-selection
 * callbacks.
 */
package com.talralix.webcast.base;

import android.os.Bundle;

import com.talralix.webcast.R;

public class BaseDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.base_detail_activity;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }
}
