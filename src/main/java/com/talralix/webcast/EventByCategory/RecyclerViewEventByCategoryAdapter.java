/*
 * Adapts the data provider's events to a RecyclerView: each row inflates event_cell_new, shows the
 * event's name, start time and image, and hides its category label. Item count and item lookup
 * both go to the provider, so the list mirrors its current contents. Row taps go to the listener
 * given at construction, and a separate set of selected positions supports toggling, clearing and
 * listing selections.
 */
package com.talralix.webcast.EventByCategory;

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
import com.drabenex.request.AbstractImageRequest;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewEventByCategoryAdapter extends RecyclerView.Adapter<RecyclerViewEventByCategoryAdapter.ListItemViewHolder> {

    /**
     * Per adapter, so each adapter and its view holders use the provider and listener it was
     * built with.
     */
    private EventByCategoryDataProvider mProvider;
    EventByCategoryRecycleListListener mRecycleListListener;
    private Activity mContext;
    private ImageLoader mImageLoader;
    private SparseBooleanArray selectedItems;
    /**
     * Both typefaces are static, so every new adapter overwrites them for all instances.
     */
    private static Typeface mFontIconMoon, TypeFacemFUbantu_R;
    static String ACTION_TAG_CALL = "CALL", ACTION_TAG_EMAIL = "EMAIL", ACTION_TAG_SMS = "SMS";

    /**
     * A null provider is rejected at once; mContext must be non-null too, because its assets and
     * application context are read here, loading the icon font from icomoon.ttf.
     */
    public RecyclerViewEventByCategoryAdapter(EventByCategoryDataProvider dataProvider, Activity mContext, EventByCategoryRecycleListListener listener, Typeface typeface) {
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider must not be null");
        }
        selectedItems = new SparseBooleanArray();
        mProvider = dataProvider;
        mFontIconMoon = Typeface.createFromAsset(mContext.getAssets(), "icomoon.ttf");
        this.mContext = mContext;
        mRecycleListListener = listener;
        TypeFacemFUbantu_R = typeface;
        if (this.mImageLoader == null) {
            mImageLoader = new AbstractImageRequest(mContext.getApplicationContext()).getImageLoader();
        }
    }

    public event getItem(int index) {

        return mProvider.getItemAt(index);

    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_cell_new, parent, false);

        ListItemViewHolder vh = new ListItemViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, int position) {
        // position stays within the provider list because getItemCount reports that same list's
        // size.
        event db = getItem(position);
        holder.mNameTextView.setText(db.getWebcastAppProductName());
        holder.mDateTextView.setText(db.getStart_date_time().toString());
        holder.mImageView.setImageUrl(db.getImage_url(), mImageLoader);
        // The holder is the click listener, so taps go through the adapter's listener with the
        // holder's current position.
        holder.llroot.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mProvider.getTotalCount();
    }

    // Toggle the selection status of the item at the given position
    public void toggleSelection(int pos) {

        // Only true entries are stored: toggling position 2 once adds it and toggling again
        // deletes it, so the array size equals the selected count.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    // Clear the selection status for all items
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    // Count the selected items
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so toggling 5 and then 1 returns [1, 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * The provider shrinks first so that getItemCount already reflects the removal when
     * RecyclerView reacts to notifyItemRemoved.
     */
    public void removeItem(int position) {
        mProvider.removeItemAt(position);
        notifyItemRemoved(position);
    }




    public final class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mNameTextView, mDateTextView, mCategoryTextView;
        public NetworkImageView mImageView;
        public LinearLayout llroot;


        public ListItemViewHolder(final View itemView) {
            super(itemView);

            mNameTextView = (TextView) itemView.findViewById(R.id.name);
            mDateTextView = (TextView) itemView.findViewById(R.id.date);
            mImageView = (NetworkImageView) itemView.findViewById(R.id.recent_events_thumbnail);
            mCategoryTextView = (TextView) itemView.findViewById(R.id.tv_event_category);

            // The category label is hidden in every row of this list.
            mCategoryTextView.setVisibility(View.GONE);


            llroot = (LinearLayout) itemView.findViewById(R.id.ll_root);


        }

        @Override
        public void onClick(View view) {

            // getLayoutPosition is both the provider index and the position passed on; this
            // adapter has no header to offset.
            mRecycleListListener.viewClicked(view, getItem(getLayoutPosition()), getLayoutPosition());
        }

    }

    /**
     * Implemented by EventByCategoryFragment, which opens the event's detail screen.
     */
    public interface EventByCategoryRecycleListListener {
        void viewClicked(View view, event item, int i);
    }
}
