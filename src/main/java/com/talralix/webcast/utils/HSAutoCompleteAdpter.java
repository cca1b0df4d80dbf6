/*
 * Feeds events to a search list. Each row is the TextView that ArrayAdapter builds from the given
 * resource. Its text is replaced with the event's product name, or with the event's name when that
 * is null or blank.
 */
package com.talralix.webcast.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talralix.webcast.model.event;

import java.util.ArrayList;

/**
 * Search results: one text row per event, in the order given, showing the event's title.
 */
public class HSAutoCompleteAdpter extends ArrayAdapter<event> {

    public HSAutoCompleteAdpter(Context context, int resource, ArrayList<event> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the row resource's root view to be a TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        event item = getItem(position);
        String title = item.getWebcastAppProductName();
        // A title of only spaces counts as blank and falls back to the name.
        row.setText(title == null || title.trim().isEmpty() ? item.getName() : title);
        return row;
    }
}
