/*
 * BaseAdapter over an array of drawer titles. Rows are reused through a ViewHolder kept in each
 * view's tag, and a click on a row's cell is forwarded with its array index to drawerListListener.
 * Indexes are positions in navDrawerItems, not ListView rows, so any header offset is left to the
 * listener. Two icon typefaces are loaded from assets in the constructor.
 */
package com.talralix.webcast.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talralix.webcast.R;

public class NavDrawerListAdapter extends BaseAdapter {
    private Context context;

    ImageLoader mImageLoader;
    NetworkImageView mProfileImage;
    TextView mUserNameHeaderTextView;
    TextView mUserAddressHeaderTextView;
    private String[] navDrawerItems;

    private Typeface iconmoonV2;
    private Typeface iconmoonV3;
    drawerListListener mDrawerListListener;
    Typeface mFUbantu_R;

    /**
     * position is an index into the titles array.
     */
    public interface drawerListListener {
        void onDrawerItemClicked(int position);
    }

    public drawerListListener getListListerner() {
        return mDrawerListListener;
    }

    public NavDrawerListAdapter(Context context, String[] navDrawerItems, drawerListListener mDrawerListListener,Typeface mFUbantu_R) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.iconmoonV2 = Typeface.createFromAsset(context.getAssets(), "icomoon _v2.ttf");
        this.iconmoonV3 = Typeface.createFromAsset(context.getAssets(), "icomoon_v3.ttf");
        this.mDrawerListListener = mDrawerListListener;
        this.mFUbantu_R = mFUbantu_R;
    }

    @Override
    public int getCount() {
        // Counts only the titles; any header or footer rows are added by the ListView wrapper.
        return navDrawerItems.length;
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and builds a holder only when no recycled view is supplied, and sets the title
     * typeface once at that point. The title text and click listener are rebound on every call
     * because a recycled view may have shown another position. For example, a row first built for
     * index 2 and reused for index 0 must now report 0.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            holder = new ViewHolder();
            holder.mDrawer_cell = (LinearLayout) convertView
                    .findViewById(R.id.ll_drawer_cell);
            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.tv_menu_title);
            holder.txtTitle.setTypeface(mFUbantu_R);
            holder.txtIcon = (TextView) convertView.findViewById(R.id.tv_search);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.txtTitle.setText(navDrawerItems[position]);
        holder.mDrawer_cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDrawerListListener.onDrawerItemClicked(position);
            }
        });
        return convertView;
    }

    /**
     * Writes a glyph string into a TextView and applies the given icon font.
     */
    private void textIcon(String position, Typeface Icon, TextView text_icon) {
        text_icon.setText(position);
        text_icon.setTypeface(Icon);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private LinearLayout mDrawer_cell;
        private TextView txtTitle;
        private TextView txtIcon;
    }
}
