/*
 * Shows a two-column grid of categories under the parent id from the "catID" argument, which is -1
 * when there are no arguments. Each fragment gets its own CategoryDataProvider and
 * RecyclerViewCategoryAdapter, created in onAttach. Every onResume resets device and date values
 * through Utils and asks the provider to reload for that parent. A tapped category opens
 * SubCategoryActivity when the local database holds any child of it, and EventByCategoryActivity
 * otherwise.
 */
package com.talralix.webcast.Category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talralix.webcast.EventByCategory.EventByCategoryActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.model.category;
import com.talralix.webcast.utils.Utils;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.request.Parameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the categories with the given parent category id in a grid.
 */
public class CategoryFragment extends BaseFragment implements RecyclerViewCategoryAdapter.CategoryRecycleListListener {


    /**
     * Read by getParentActivity and onButtonPressed and cleared in onDetach; onButtonPressed
     * checks it for null first.
     */
    private OnFragmentInteractionListener mListener;
    public NetworkImageView headerView;
    private View header;
    private ImageLoader mImageLoader;
    private RecyclerViewCategoryAdapter adapter;
    private AppCompatActivity activity;
    CategoryDataProvider dataProvider;
    /**
     * -1 selects top-level categories, and in the provider it also triggers a server fetch.
     */
    int parentCatId = -1;

    public CategoryFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.refreshDeviceId(activity.getApplicationContext());
        Utils.resetEventAndCategoryDate(activity.getApplicationContext());
        // Runs each time the fragment resumes, so the grid is reloaded from the database every
        // time and, for parent -1, from the server as well.
        dataProvider.refreshData(new Integer(parentCatId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent from a non-null bundle.
            parentCatId = getArguments().getInt("catID");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.category_recyclerview);
        recyclerView.setHasFixedSize(true);
        // Two columns; the context comes from getParentActivity, which casts mListener.
        GridLayoutManager layoutManager = new GridLayoutManager(getParentActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter already exists here because onAttach runs before onCreateView in the
        // fragment lifecycle.
        recyclerView.setAdapter(adapter);


        return view;
    }

    Activity getParentActivity(){
        // Casts the listener to an Activity; returns null while mListener is null.
        return (Activity)mListener;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity)context;
        // A new provider is made on each attach instead of the shared getInstance one, so each
        // nesting level keeps its own list.
        dataProvider = new CategoryDataProvider(this.activity);
        adapter = new RecyclerViewCategoryAdapter(dataProvider,this.activity,this,mFUbantu_R);
        // Must come before any refresh, since the provider notifies this adapter on every refresh
        // and clear.
        dataProvider.setAdapter(adapter);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void viewClicked(View view, category c,int position) {

        // A category with at least one child row opens another grid level; a leaf opens its event
        // list and also passes its image URL.
        if (isParentCategory(c)){
            Intent intent = new Intent(activity,SubCategoryActivity.class);
            intent.putExtra("catID",c.getCategory_id());
            intent.putExtra("catName",c.getName());
            activity.startActivity(intent);
        }
        else {
            Intent intent = new Intent(activity,EventByCategoryActivity.class);
            intent.putExtra("catID",c.getCategory_id());
            intent.putExtra("catImage",c.getImage_url());
            intent.putExtra("catName",c.getName());
            activity.startActivity(intent);
        }

    }

    /**
     * Returns true when the local category table holds any row whose parent_category_id equals c's
     * id; children not yet synced from the server count as none.
     */
    private boolean isParentCategory(category c) {
        final IDao iDao = new DatabaseDao<category>(activity, category.class);
        String query = "select * from category where parent_category_id = "+ c.getCategory_id();
        Map<Object, Object> result = new HashMap<Object, Object>();
        result.put("query", query);
        List<category> categories = (List<category>) iDao.select(new Parameters(null,result,false),null);

        if (Utils.isEmpty(categories)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
