/*
 * Hosts one sub-level of the category grid. It reads "catID" and "catName" from the launching
 * intent, shows the name as the action bar title, and places a CategoryFragment for that id into
 * the sub_cat_list container.
 */
package com.talralix.webcast.Category;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.utils.Utils;

public class SubCategoryActivity extends BaseActivity {

    /**
     * Stays 0 when the intent has no extras, and 0 is then given to the fragment as its parent id.
     */
    int catId;
    String catName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (Utils.isNotEmpty(extras)){
            catId = extras.getInt("catID");
            catName = extras.getString("catName");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(catName);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("catID",catId);
        fragment.setArguments(bundle);
        // Runs on every onCreate, so after the activity is recreated the restored fragment is
        // replaced by a new one.
        fragmentTransaction.replace(R.id.sub_cat_list, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sub_category;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }
}
