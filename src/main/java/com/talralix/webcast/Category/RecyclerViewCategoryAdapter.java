/*
 * A RecyclerView adapter that draws each category from a CategoryDataProvider as a name and a
 * network image, reading the item count and the items directly from the provider. Taps on a cell's
 * root layout go to the CategoryRecycleListListener with the tapped category and its layout
 * position. It also keeps a set of selected positions in a SparseBooleanArray, separate from the
 * provider's list.
 */
package com.talralix.webcast.Category;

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
import com.talralix.webcast.model.category;
import com.drabenex.request.AbstractImageRequest;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewCategoryAdapter extends RecyclerView.Adapter<RecyclerViewCategoryAdapter.ListItemViewHolder> {

    private CategoryDataProvider mProvider;
    private Activity mContext;
    private ImageLoader mImageLoader;
    CategoryRecycleListListener mRecycleListListener;
    /**
     * Static, so each new adapter replaces the typeface for every holder created afterwards, in
     * any adapter; holders read it when they are constructed.
     */
    private static  Typeface textTypeface;
    private static Typeface iconTypeface;
    private SparseBooleanArray selectedItems;
    public RecyclerViewCategoryAdapter(CategoryDataProvider provider, Activity context,
                                       CategoryRecycleListListener recycleListListener,Typeface typeface) {

        if (provider == null) {
            throw new IllegalArgumentException("dataProvider must not be null");
        }
        selectedItems = new SparseBooleanArray();
        this.mProvider = provider;
        // Loaded from the app's assets on every construction; createFromAsset throws if the file
        // cannot be found.
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "icomoon.ttf");
        this.mContext = context;
        this.mRecycleListListener = recycleListListener;
        textTypeface = typeface;
        // In a new instance this field is still null here, so every adapter builds its own loader.
        if (mImageLoader == null)
            mImageLoader = new AbstractImageRequest(mContext.getApplicationContext()).getImageLoader();

    }

    public category getItem(int position) {
        return mProvider.getItemAt(position);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_cell_new, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {

        // The position indexes the provider's list directly, so it must lie between 0 and
        // getTotalCount() minus 1.
        final category category = getItem(position);

        holder.mNameTextView.setText(category.getName());
        holder.mImageView.setImageUrl(category.getImage_url(),mImageLoader);
        // Only the root layout gets the listener, so taps reach ListItemViewHolder.onClick from
        // that view.
        holder.ll_image.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mProvider.getTotalCount();
    }

    /**
     * Flips one position: absent becomes true, and true is deleted rather than set to false, so
     * toggling 3 twice leaves no entry; only that row is redrawn.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns keys in ascending order, since SparseBooleanArray keeps its keys sorted; every
     * stored entry is true because toggleSelection deletes instead of storing false.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void removeItem(int position) {
        // The provider removes first so getItemCount already shows the smaller size when the
        // removal animates.
        mProvider.removeItemAt(position);
        //remove the item from recycler view
        notifyItemRemoved(position);
    }

    public final class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView mNameTextView;
        NetworkImageView mImageView;
        LinearLayout ll_image;
        public ListItemViewHolder(View itemView) {
            super(itemView);
            mNameTextView = (TextView)itemView.findViewById(R.id.name);
            mNameTextView.setTypeface(textTypeface);
            mImageView = (NetworkImageView)itemView.findViewById(R.id.category_thumbnail);
            ll_image = (LinearLayout)itemView.findViewById(R.id.ll_category_root);
            mImageView.setDefaultImageResId(R.drawable.category_placeholder);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the row's current laid-out position; it selects the category
            // and is also passed on as pos.
            mRecycleListListener.viewClicked(v, getItem(getLayoutPosition()), getLayoutPosition());
        }
    }

    public static interface CategoryRecycleListListener {
        public void viewClicked(View view, category category,int pos);
    }}
