/*
 * Adapter that shows at most one row, inflated from a fixed layout resource and filled in by the
 * subclass's bindView. The count is 1 while enabled and 0 otherwise; the constructor sets enabled
 * to true and nothing here changes it.
 */
package com.soltevex.teamleader.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Single layout adapter.
 */
public abstract class SingleLayoutAdapter extends RecyclerView.Adapter<SingleLayoutAdapter.ItemHolder> {

    /**
     * Keeps the inflated root so bindView receives the whole row.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        private View view;

        public ItemHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public View getView() {
            return view;
        }
    }

    private boolean enabled;
    @LayoutRes
    private int layoutRes;

    /**
     * @param layoutId layout id.
     */
    public SingleLayoutAdapter(@LayoutRes final int layoutId) {
        layoutRes = layoutId;
        enabled = true;
    }

    protected abstract void bindView(final View view);

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        bindView(holder.getView());
    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent supplies layout params, but the view is not attached, as RecyclerView
        // attaches rows itself.
        return new ItemHolder(inflater.inflate(layoutRes, parent, false));
    }

    @Override
    public int getItemCount() {
        return enabled ? 1 : 0;
    }
}
