/*
 * Shows several RecyclerView adapters one after another as a single list. A position is mapped by
 * walking the children in order and subtracting each one's count; the view type is the child's
 * index in the list, which also picks the child that creates and binds the holder. One shared
 * observer is registered on each added child, and any change in a child is relayed as a full
 * data-set change. Children can be added but not removed.
 */
package com.soltevex.teamleader.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CompositeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private class AdapterObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // The shared observer does not know which child changed, so every change, full or an
            // item range, is relayed as a full change that redraws every row.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }

    /**
     * List order is display order; a child's index also serves as its view type.
     */
    private ArrayList<RecyclerView.Adapter> adapters;
    private AdapterObserver observer;


    /**
     *
     * @param children children.
     */
    public CompositeAdapter(final RecyclerView.Adapter... children) {
        this();
        for (RecyclerView.Adapter child : children) {
            addAdapter(child);
        }
    }

    /**
     * @param child child.
     */
    public void addAdapter(final RecyclerView.Adapter child) {
        adapters.add(child);
        // Registering the shared observer makes any later change in this child refresh the whole
        // composite.
        child.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public CompositeAdapter() {
        adapters = new ArrayList<>();
        observer = new AdapterObserver();
    }

    /**
     * @return Item count.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /**
     * @param position position.
     * @return Item view type.
     */
    @Override
    public int getItemViewType(final int position) {
        // Example: with children of sizes 2 and 3, position 3 passes the first (3 minus 2 is 1,
        // below 3) and returns type 1. A position beyond the total falls through to 0.
        int index = position;
        for (RecyclerView.Adapter adapter : adapters) {
            if (index < adapter.getItemCount()) {
                return adapters.indexOf(adapter);
            }
            else {
                index -= adapter.getItemCount();
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Repeats the walk to turn the position into an index inside its child; with sizes 2 and
        // 3, position 3 gives index 1 in the second child.
        int index = position;
        for (RecyclerView.Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (index < count) {
                break;
            }
            index -= count;
        }

        // getItemViewType picks the same child the loop stopped at.
        adapters.get(getItemViewType(position)).onBindViewHolder(holder, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Children receive the composite's index as viewType, not a type of their own.
        return adapters.get(viewType).onCreateViewHolder(parent, viewType);
    }
}
