/*
 * Binds events from RecentEventsDataProvider into event_cell_new rows. The adapter keeps no list
 * of its own: the count, each item and removals all go through the provider. Typefaces sit in
 * static fields set by the constructor and read when each view holder is built. A row tap is
 * passed to RecentEventListListener.viewClicked with the tapped event and its position. A separate
 * sparse array tracks which positions are selected.
 */
package com.talralix.webcast.RecentEvents;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talralix.webcast.R;
import com.talralix.webcast.model.event;
import com.talralix.webcast.utils.Utils;
import com.drabenex.request.AbstractImageRequest;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewRecentEventsAdapter extends RecyclerView.Adapter<RecyclerViewRecentEventsAdapter.ListItemViewHolder> {
    private RecentEventsDataProvider mProvider;
    /**
     * Static, so every adapter instance shares it, and each constructor loads icomoon.ttf again
     * over the shared value.
     */
    private static Typeface mFontIconMoon;

    private Activity mContext;
    /**
     * for custom font
     */
    private static Typeface TypeFacemFUbantu_R;

    static String ACTION_TAG_EMAIL = "EMAIL";
    static String ACTION_TAG_SMS = "SMS";
    static String ACTION_TAG_CALL = "CALL";

    private ImageLoader mImageLoader;

    /**
     * Keys are positions and only true is ever stored; toggling off deletes the key, so size()
     * equals the number of selected positions.
     */
    private SparseBooleanArray selectedItems;
    RecentEventListListener mRecycleListListener;

    public RecyclerViewRecentEventsAdapter(RecentEventsDataProvider provider, Activity context, Typeface typeface,
                                           RecentEventListListener listListener) {
        // A null provider is rejected at once because every count, item and removal call goes
        // through it.
        if (provider == null) {
            throw new IllegalArgumentException("dataProvider must not be null");
        }
        selectedItems = new SparseBooleanArray();

        mProvider = provider;
        mFontIconMoon = Typeface.createFromAsset(context.getAssets(),
                "icomoon.ttf");
        mContext = context;
        mRecycleListListener = listListener;
        TypeFacemFUbantu_R = typeface;
        // As a fresh instance field, mImageLoader is always null here, so each adapter builds its
        // own Volley image loader.
        if (mImageLoader == null) {
            mImageLoader = new AbstractImageRequest(context.getApplicationContext()).getImageLoader();
        }
    }

    public event getItem(int position) {
        return mProvider.getItemAt(position);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_cell_new, parent, false);
        ListItemViewHolder vh = new ListItemViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder viewHolder, int position) {
        event mItem = getItem(position);
        viewHolder.mNameTextView.setText(mItem.getWebcastAppProductName());
        // Visibility is set in both branches because recycled holders keep whatever visibility
        // their last bind left.
        if (Utils.isNotEmpty(mItem.getStart_date_time())) {
            viewHolder.mDateTextView.setVisibility(View.VISIBLE);
            viewHolder.mDateTextView.setText(mItem.getStart_date_time().toString());
        } else {
            viewHolder.mDateTextView.setVisibility(View.GONE);
        }

        // Both the category and its name must be non-empty. Otherwise the text is set to "" so a
        // recycled row does not keep another event's category.
        if (Utils.isNotEmpty(mItem.getCategory()) && Utils.isNotEmpty(mItem.getCategory().getName())) {
            viewHolder.mCategoryTextView.setText(mItem.getCategory().getName());
        } else {
            viewHolder.mCategoryTextView.setText("");
        }
        // NetworkImageView loads the URL through the Volley loader and shows the placeholder set
        // in the holder's constructor until then.
        viewHolder.mImageView.setImageUrl(mItem.getImage_url(), mImageLoader);
    }

    @Override
    public int getItemCount() {
        return mProvider.getTotalCount();
    }

    /**
     * This method toggles the selection of positions.
     *
     * @param position
     */
    public void toggleSelection(int position) {
        // Example: calling toggleSelection(3) twice first stores 3 as true and then deletes it,
        // and each call redraws row 3.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * This method is responsible to clear selection and notify about dataset change.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * This method returns total number of positions selected.
     *
     * @return
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }


    /**
     * This method returns list of selected positions.
     *
     * @return
     */
    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys sorted, so the list comes back in ascending position
        // order.
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }

    /**
     * This method removes items from data list along with notifying adapter about data set change.
     *
     * @param position
     */
    public void removeItem(int position) {
        // The provider drops the item before the notify, so the RecyclerView sees a count that
        // already matches.
        mProvider.removeItemAt(position);
        notifyItemRemoved(position);
    }

    public final class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mNameTextView;
        public NetworkImageView mImageView;
        public TextView mDateTextView;
        public TextView mCategoryTextView;
        public LinearLayout llroot;

        public ListItemViewHolder(View v) {
            super(v);
            mNameTextView = (TextView) v.findViewById(R.id.name);
            mDateTextView = (TextView) v.findViewById(R.id.date);
            mImageView = (NetworkImageView) v.findViewById(R.id.recent_events_thumbnail);
            mNameTextView.setTypeface(TypeFacemFUbantu_R);
            mDateTextView.setTypeface(TypeFacemFUbantu_R);
            llroot = (LinearLayout) v.findViewById(R.id.ll_root);
            mCategoryTextView = (TextView) v.findViewById(R.id.tv_event_category);
            mCategoryTextView.setTypeface(TypeFacemFUbantu_R);
            mImageView.setDefaultImageResId(R.drawable.recent_events_placeholder);
            llroot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is being
                    // removed or awaiting layout; such taps are ignored.
                    if (getAdapterPosition() > RecyclerView.NO_POSITION) {
                        mRecycleListListener.viewClicked(v, getItem(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }


    public RecentEventListListener getmRecycleListListener() {
        return mRecycleListListener;
    }

    /**
     * RecentEventsFragment implements this interface, taking row taps in viewClicked and empty
     * results in onEmptyData.
     */
    public interface RecentEventListListener {
        void viewClicked(View view, event mEvent, int position);
        void onEmptyData(boolean isDownloads, boolean isFavorites);
    }
}
