/*
 * Shows the events of one category in a list and opens an event's details when a row is tapped.
 * onAttach builds a private data provider and a RecyclerViewEventByCategoryAdapter and links them,
 * onCreate reads the category id and image from the arguments, onCreateView puts the adapter into
 * the RecyclerView, and onResume reloads the category from the database so the list is refilled on
 * each return to the screen. Taps reach viewClicked through the adapter, which starts
 * EventDetailActivity with the tapped position and event id.
 */
package com.talralix.webcast.EventByCategory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talralix.webcast.EventDetail.EventDetailActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.model.event;
import com.talralix.webcast.utils.ParallaxRecyclerAdapter;
import com.drabenex.request.AbstractImageRequest;

import java.util.ArrayList;
import java.util.List;

public class EventByCategoryFragment extends BaseFragment implements RecyclerViewEventByCategoryAdapter.EventByCategoryRecycleListListener {
    /**
     * These keys are shared with EventByCategoryActivity; the value of CATEGORY_ID, "catID", is
     * also the key that activity uses for its result.
     */
    public static final String CATEGORY_ID = "catID", CATEGORY_NAME = "catName", CATEGORY_IMAGE = "catImage";
    private Activity mCtx;
    private AppCompatActivity activity;
    private EventByCategoryDataProvider dataProvider;
    private OnFragmentInteractionListener mListener;
    private View header;
    private int categoryId;
    private String categoryImage;
    private ImageLoader mImageLoader;
    public NetworkImageView headerView;
    private RecyclerViewEventByCategoryAdapter adapter;

    /**
     * Builds the same argument bundle that EventByCategoryActivity assembles inline, with id and
     * image but no name.
     */
    public static EventByCategoryFragment newInstance(int catID, String catImage) {
        EventByCategoryFragment fragment = new EventByCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORY_ID, catID);
        args.putString(CATEGORY_IMAGE, catImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onAttach has linked adapter and provider, so the reload both refills the list
        // and redraws the rows; with no arguments the id is 0.
        dataProvider.refreshData(categoryId);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(CATEGORY_ID);
            categoryImage = getArguments().getString(CATEGORY_IMAGE);
        }
        if (this.mImageLoader == null) {
            // activity is set in onAttach, which the fragment lifecycle runs before onCreate, so
            // it is available here.
            mImageLoader = new AbstractImageRequest(activity.getApplicationContext()).getImageLoader();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_by_category, container, false);
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.event_by_category_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getParentActivity());
        mRecyclerView.setLayoutManager(mLinearLayout);
        // The adapter was created in onAttach, before this view exists, so the list is bound to it
        // right away and fills once onResume refreshes the provider.
        mRecyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * The 50 placeholder strings only fill the parallax adapter's own list; the overridden
     * callbacks count and bind from dataProvider instead, so the row count follows the database
     * rows.
     */
    private void createAdapter(RecyclerView mRecyclerView) {
        List<String> objects = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            objects.add("item " + i);
        }

        ParallaxRecyclerAdapter<String> adapter = new ParallaxRecyclerAdapter<String>(objects) {
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<String> adapter, int i) {
                event db = dataProvider.getItemAt(i);
                ListItemViewHolder holder = (ListItemViewHolder) viewHolder;
                holder.mNameTextView.setText(db.getWebcastAppProductName());
                holder.mDateTextView.setText(db.getStart_date_time().toString());
                holder.mImageView.setImageUrl(db.getImage_url(), mImageLoader);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<String> adapter, int i) {
                return new ListItemViewHolder(getActivity().getLayoutInflater().inflate(R.layout.event_cell, viewGroup, false));
            }


            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<String> adapter) {
                return dataProvider.getTotalCount();
            }

        };


        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        header = getActivity().getLayoutInflater().inflate(R.layout.header, mRecyclerView, false);
        headerView = (NetworkImageView) header.findViewById(R.id.shopList_header);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Casts the listener, so it holds only when the listener is an Activity; a null listener
     * yields null.
     */
    Activity getParentActivity() {
        return (Activity) mListener;
    }


    /**
     * Forwards the URI only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = activity;
        activity = (AppCompatActivity) context;
        // A new provider per attach, not the shared getInstance one, so this fragment's list is
        // independent of other users of that singleton.
        dataProvider = new EventByCategoryDataProvider(activity);
        adapter = new RecyclerViewEventByCategoryAdapter(dataProvider, activity, this, mFUbantu_R);
        // Linking here, before onResume calls refreshData, is what lets the reload notify the
        // adapter.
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
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Row holder for the parallax adapter built in createAdapter; it inflates event_cell and
     * handles taps itself instead of going through viewClicked.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mNameTextView, mDateTextView;
        public NetworkImageView mImageView;
        public LinearLayout llroot;

        public ListItemViewHolder(final View itemView) {
            super(itemView);
            mNameTextView = (TextView) itemView.findViewById(R.id.name);
            mDateTextView = (TextView) itemView.findViewById(R.id.date);
            mImageView = (NetworkImageView) itemView.findViewById(R.id.recent_events_thumbnail);

            llroot = (LinearLayout) itemView.findViewById(R.id.ll_root);

            llroot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // For example, a tap on adapter position 3 sends position 2 and the event id
                    // of provider item 2.
                    Intent intent = new Intent(activity, EventDetailActivity.class);
                    Bundle mBundle1 = new Bundle();
                    // Positions are offset by one for the parallax header
                    mBundle1.putInt("position", getAdapterPosition() - 1);
                    mBundle1.putInt("event_key", dataProvider.getItemAt(getAdapterPosition() - 1).getEvent_id());

                    intent.putExtras(mBundle1);
                    startActivity(intent);
                }
            });
        }

        /**
         * This holder does not register itself as a listener, so taps only take the llroot path
         * set in the constructor.
         */
        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Called by the adapter's holder with its layout position, which maps directly to a provider
     * index with no header offset; besides position and id it also passes the event name.
     */
    @Override
    public void viewClicked(View view, event item, int i) {
        Bundle mBundle = new Bundle();
        Intent intent = new Intent(activity, EventDetailActivity.class);
        mBundle.putInt("position", i);
        mBundle.putInt("event_key", dataProvider.getItemAt(i).getEvent_id());
        mBundle.putString("event_name_key", dataProvider.getItemAt(i).getWebcastAppProductName());

        intent.putExtras(mBundle);
        startActivity(intent);
    }
}
