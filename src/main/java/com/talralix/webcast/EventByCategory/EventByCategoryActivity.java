/*
 * Opens the event list for one category: reads the category id, name and image from the launching
 * intent, titles the action bar with the name, and places an EventByCategoryFragment built from
 * the id and image into event_by_cat_content. Pressing the home button finishes with RESULT_OK and
 * hands the category id back to the caller.
 */
package com.talralix.webcast.EventByCategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.utils.Utils;

public class EventByCategoryActivity extends BaseActivity {
    int catId;
    String catName, imageUrl;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_event_by_category;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // If this check fails the fields keep their defaults, catId 0 and a null name and image,
        // and those defaults reach the title and the fragment.
        if (Utils.isNotEmpty(extras)) {
            catId = extras.getInt(EventByCategoryFragment.CATEGORY_ID);
            catName = extras.getString(EventByCategoryFragment.CATEGORY_NAME);
            imageUrl = extras.getString(EventByCategoryFragment.CATEGORY_IMAGE);
        }
        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle(catName);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        EventByCategoryFragment fragment = new EventByCategoryFragment();
        // The name is only used for the title; the fragment receives just the id and image, under
        // the keys it reads in its own onCreate.
        Bundle fragBundle = new Bundle();
        fragBundle.putInt(EventByCategoryFragment.CATEGORY_ID, catId);
        fragBundle.putString(EventByCategoryFragment.CATEGORY_IMAGE, imageUrl);
        fragment.setArguments(fragBundle);
        transaction.replace(R.id.event_by_cat_content, fragment);
        transaction.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent mIntent = new Intent();
                // The key "catID" has the same value as EventByCategoryFragment.CATEGORY_ID, so
                // the caller can read the result with either.
                mIntent.putExtra("catID", catId);
                setResult(RESULT_OK, mIntent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
