/*
 * A list adapter for notification target entries that shows each entry's value in a one-line row
 * and filters the rows with a matcher supplied by the caller. addAll feeds both the shown rows and
 * the filter's source list. A filter pass tests every source entry on a worker thread and then
 * swaps the shown rows for the matches, while getItems keeps returning the unfiltered source.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soltevex.teamleader.model.NotificationTargets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class TargetPickerAdapter extends ArrayAdapter<NotificationTargets.Entry> implements Filterable {

    private TargetFilter filter;

    TargetPickerAdapter(Context context,
            TargetMatcher matcher) {
        super(context, android.R.layout.simple_list_item_1);

        filter = new TargetFilter(matcher);
    }

    private void bindItemText(int i, TextView view) {
        NotificationTargets.Entry entry = getItem(i);
        if (entry != null) {
            view.setText(entry.value);
        }
    }

    @Override
    public void addAll(@NonNull Collection<? extends NotificationTargets.Entry> collection) {
        // The shown rows grow by the collection while the filter's source is replaced by it, so
        // after two calls, filtering only sees the second batch.
        super.addAll(collection);
        filter.replaceItems(collection);
    }

    /**
     * Returns the source list from the last addAll, not the rows currently shown.
     */
    List<NotificationTargets.Entry> getItems() {
        return filter.items;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The row text is set from the entry's value, since the base adapter would show the
        // object's toString.
        View view = super.getView(position, convertView, parent);
        bindItemText(position, (TextView) view);
        return view;
    }

    interface TargetMatcher {
        boolean matches(NotificationTargets.Entry entry, String query);
    }

    private class TargetFilter extends Filter {

        private TargetMatcher matcher;
        private List<NotificationTargets.Entry> items;

        TargetFilter(TargetMatcher matcher) {
            this.matcher = matcher;

            items = new ArrayList<>();
        }

        void replaceItems(Collection<? extends NotificationTargets.Entry> items) {
            // A new list, so a filter pass still running on its worker thread keeps the old one.
            this.items = new ArrayList<>(items);
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The text used for a picked result is the entry's value rather than its toString.
            return ((NotificationTargets.Entry) resultValue).value;
        }

        @Override
        protected FilterResults performFiltering(CharSequence search) {
            List<NotificationTargets.Entry> list = new ArrayList<>();
            for (NotificationTargets.Entry entry : items) {
                // String.valueOf turns a null constraint into the text "null" before it reaches
                // the matcher.
                if (matcher.matches(entry, String.valueOf(search))) {
                    list.add(entry);
                }
            }

            FilterResults results = new FilterResults();
            results.values = list;
            results.count = list.size();

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint,
                FilterResults results) {

            // Runs on the UI thread; the rows are cleared first, so zero matches leave an empty
            // list.
            clear();

            if (results.count > 0) {
                ArrayList<NotificationTargets.Entry> list = (ArrayList<NotificationTargets.Entry>) results.values;
                for (NotificationTargets.Entry entry : list) {
                    TargetPickerAdapter.this.add(entry);
                }
            }

            TargetPickerAdapter.this.notifyDataSetChanged();
        }
    }
}
