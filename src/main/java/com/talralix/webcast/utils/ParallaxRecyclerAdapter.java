/*
 * Holds a data list and hands view creation, binding and the item count to the subclass's Impl
 * methods. Each call passes the adapter itself, so the subclass can reach the list through
 * getData.
 */
package com.talralix.webcast.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a data list whose binding, creation and count are given by the
 * subclass through the *Impl methods.
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> mData;

    public ParallaxRecyclerAdapter(List<T> data) {
        // The list is stored as given. Later changes show up after the usual notify calls.
        mData = data;
    }

    public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

    public List<T> getData() {
        return mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type reaches the subclass as the int argument.
        return onCreateViewHolderImpl(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolderImpl(holder, this, position);
    }

    @Override
    public int getItemCount() {
        // The count comes from the subclass, not from the list's size.
        return getItemCountImpl(this);
    }
}
