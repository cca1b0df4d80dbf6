/*
 * Binds upcoming_event items from an UpcomingWebcastDataProvider into RecyclerView rows, and
 * relies on the provider for the item count, item lookup and removal. Each row shows the event
 * name, two optional HTML detail texts and an optional date range, and hides the views whose
 * values are empty. The constructor loads typefaces into static fields that ListItemViewHolder
 * applies to its text views as each row is created, so an adapter must be constructed before any
 * holder.
 */
package com.talralix.webcast.UpcomingWebcast;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talralix.webcast.R;
import com.talralix.webcast.model.upcoming_event;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.utils.ManagerTypeface;
import com.talralix.webcast.utils.Utils;

public class RecyclerViewUpcomingWebcastAdapter extends RecyclerView.Adapter<RecyclerViewUpcomingWebcastAdapter.ListItemViewHolder> {
    private UpcomingWebcastDataProvider mProvider;
    static EventDetailListener mRecycleListListener;
    private Activity mContext;
    /**
     * Static, so all adapter instances share these typefaces, and every new adapter reassigns
     * them.
     */
    private static Typeface TypeFacemFUbantu_R;
    private static Typeface mFontIconMoon;

    public RecyclerViewUpcomingWebcastAdapter(UpcomingWebcastDataProvider dataProvider, Activity context, Typeface mFUbantu_R) {
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider must not be null");
        }
        mProvider = dataProvider;
        mFontIconMoon = Typeface.createFromAsset(context.getAssets(), "icomoon.ttf");
        this.mContext  = context;
        TypeFacemFUbantu_R = ManagerTypeface.getTypeface(context, R.string.typeface_ubuntu_regular);
    }

    /**
     * Delegates to the provider, so positions are the provider's current indices.
     */
    public upcoming_event getItem(int position) {
        return mProvider.getItemAt(position);
    }


    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches row views itself.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upcoming_event_cell, viewGroup, false);

        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder listItemHolder, int i) {
        // Each branch below sets visibility in both directions because holders are recycled: a row
        // that last showed details would otherwise keep them for an item that has none.
        upcoming_event myItem = getItem(i);
        listItemHolder.mNameTextView.setText(myItem.getEventName());

        String details1 = myItem.getEventDetails1();
        if(Utils.isNotEmpty(details1)){
            listItemHolder.mDescriptionTextView.setVisibility(View.VISIBLE);
            // Html.fromHtml renders markup in the detail text as styled text instead of raw tags.
            listItemHolder.mDescriptionTextView.setText(Html.fromHtml(details1));
        }else {
            listItemHolder.mDescriptionTextView.setVisibility(View.GONE);
        }

        String details2 = myItem.getEventDetails2();
        if(Utils.isNotEmpty(details2)){
            listItemHolder.mDescription2TextView.setVisibility(View.VISIBLE);
            listItemHolder.mDescription2TextView.setText(Html.fromHtml(details2));
        }else {
            listItemHolder.mDescription2TextView.setVisibility(View.GONE);
        }

        // The dash and the end date are shown or hidden together. An event with only a start date
        // shows that date with no trailing dash.
        if(Utils.isNotEmpty(myItem.getEventDateTo())){
            listItemHolder.mDash.setVisibility(View.VISIBLE);
            listItemHolder.mDateToTextView.setVisibility(View.VISIBLE);
            listItemHolder.mDateToTextView.setText(myItem.getEventDateTo());
        }else {
            listItemHolder.mDash.setVisibility(View.GONE);
            listItemHolder.mDateToTextView.setVisibility(View.GONE);
        }
        if(Utils.isNotEmpty(myItem.getEventDateFrom())){
            listItemHolder.llDate.setVisibility(View.VISIBLE);
            // The date container is hidden entirely when there is no start date.
            listItemHolder.mDateFromTextView.setText(myItem.getEventDateFrom());
        }else {
            listItemHolder.llDate.setVisibility(View.GONE);
        }



         }

    @Override
    public int getItemCount() {
        // Must agree with what getItemAt can return, since the RecyclerView asks for items at
        // positions 0 to count minus 1.
        return mProvider.getTotalCount();
    }

    /**
     * The provider removes the item before the notification, so the RecyclerView sees the reduced
     * count when it animates the removal.
     */
    public void removeItem(int position) {
        // remove the item from dataset
        mProvider.removeItemAt(position);
        // notify the item removed by position
        notifyItemRemoved(position);
    }


    /**
     * Rebinds the row at this position after its data has changed in the provider.
     */
    public void  itemChanged(int position){
        notifyItemChanged(position);
    }

    /**
     * Looks up the row's views once per holder and applies the regular typeface to every text
     * view, so binding only sets text and visibility.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTextView;
        TextView mDescriptionTextView;
        TextView mDescription2TextView;
        TextView mDateFromTextView;
        TextView mDateToTextView;
        LinearLayout llDate;
        TextView mDash;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            mNameTextView = (TextView) itemView.findViewById(R.id.tv_up_name);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.tv_up_desc);
            mDescription2TextView = (TextView) itemView.findViewById(R.id.tv_up_desc2);
            mDateFromTextView = (TextView) itemView.findViewById(R.id.tv_up_from_date);
            mDateToTextView = (TextView) itemView.findViewById(R.id.tv_up_to_date);
            llDate = (LinearLayout) itemView.findViewById(R.id.ll_event_date);
            mDash = (TextView) itemView.findViewById(R.id.tv_up_dash);

            mNameTextView.setTypeface(TypeFacemFUbantu_R);
            mDescriptionTextView.setTypeface(TypeFacemFUbantu_R);
            mDescription2TextView.setTypeface(TypeFacemFUbantu_R);
            mDash.setTypeface(TypeFacemFUbantu_R);
            mDateFromTextView.setTypeface(TypeFacemFUbantu_R);
            mDateToTextView.setTypeface(TypeFacemFUbantu_R);
        }
    }

    public interface EventDetailListener {
        void viewClicked(String eventId, String shortName, wbcst_satsang_list satsang, int EventPosition);
    }
}
