package com.soltevex.teamleader.widget;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base item adapter.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseItemAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {

    /**
     * OnItemClickListener.
     */
    public interface OnItemClickListener<T> {

        /**
         * @param item item.
         * @param position position.
         */
        void onItemClick(final T item, final int position);
    }

    // listeners
    private OnItemClickListener<T> clickListener;
    /**
     * Created here but not read by any shown method.
     */
    private SparseBooleanArray observersPrompts;

    // data
    private T[] items;
    private List<T> itemList;


    public BaseItemAdapter() {
        observersPrompts = new SparseBooleanArray();
    }

    /**
     * @param parent parent.
     * @param viewType view type.
     * @param inflater inflater.
     * @return view holder.
     */
    public abstract VH createViewHolder(final ViewGroup parent, final int viewType, final LayoutInflater inflater);

    /**
     * The list is kept as given, not copied, and every call redraws all rows.
     */
    public void setItems(final List<T> data) {
        itemList = data;
        notifyDataSetChanged();
    }

    /**
     * @return Item count.
     */
    @Override
    public int getItemCount() {
        // The array wins when both sources are set, so the list is then ignored; with neither, the
        // count is 0.
        if (null != items) {
            return items.length;
        }
        if (null != itemList) {
            return itemList.size();
        }
        return 0;
    }

    /**
     * @param parent parent.
     * @param viewType type.
     * @return View holder.
     */
    @Override
    public VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The inflater comes from the parent's context, so inflated rows take its theme.
        return createViewHolder(parent, viewType, LayoutInflater.from(parent.getContext()));
    }

    /**
     * @param holder view holder.
     * @param position position.
     */
    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        T item = null;
        if (null != items) {
            item = items[position];
        }
        else if (null != itemList) {
            item = itemList.get(position);
        }

        holder.bind(item, position, this);
        // Set on every bind so a recycled holder picks up the current listener; it may be null.
        holder.setClickListener(clickListener);
    }
}
