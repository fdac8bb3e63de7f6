/*
 * Base for RecyclerView holders that turn a click on the whole row into an item click carrying the
 * bound item and its position. bind stores both before handing off to the subclass's onBind, and
 * the listener is set separately, so a click reports whatever was last bound.
 */
package com.soltevex.teamleader.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base view holder.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    private BaseItemAdapter.OnItemClickListener<T> listener;
    private T item;
    private int position;

    public BaseViewHolder(final android.view.View itemView) {
        super(itemView);
        // The holder itself handles clicks on the row's root view.
        itemView.setOnClickListener(this);
    }


    /**
     * Remembers the item and its position, then binds it.
     */
    public void bind(final T object, final int index, BaseItemAdapter<T, ?> adapter) {
        item = object;
        position = index;
        onBind(object, index, adapter);
    }


    public abstract void onBind(final T object, final int index, BaseItemAdapter<T, ?> adapter);

    /**
     * Set OnItemClickListener.
     * @param newListener new listener.
     */
    public void setClickListener(final BaseItemAdapter.OnItemClickListener<T> newListener) {
        listener = newListener;
    }


    @Override
    public void onClick(final View v) {
        // With no listener set, clicks are ignored.
        if (null != listener) {
            listener.onItemClick(item, position);
        }
    }
}
