/*
 * Shows a location's events in a list with a discipline filter spinner, acting as the passive view
 * that EventListPresenter drives. newInstance stores the location id in the arguments, and
 * onViewCreated reads it back, builds and registers the presenter and creates both adapters, so
 * none of them exist before onViewCreated or without an attached activity. The presenter delivers
 * disciplines through showDisciplines, which refills the spinner and pushes the current selection
 * to presenter.setDisciplineFilter. Event lists arrive through showEvents, which feeds
 * EventListAdapter and, once per filter change, scrolls to the first event of today. Row taps and
 * the add menu item go to the presenter, and onDestroyView unregisters it.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventListFragment extends Fragment implements EventListPresenter.EventListView, AdapterView.OnItemClickListener {

    /**
     * Created in onViewCreated, so it is null until then, and both showEvents and onItemClick
     * dereference it.
     */
    private EventListAdapter adapter;

    /**
     * Holds display strings only: the "all" label at position 0, then the discipline names in the
     * order the presenter supplied them.
     */
    private DisciplineAdapter disciplineAdapter;

    private Spinner spinner;

    private ListView listView;

    private EventListPresenter presenter;

    /**
     * Set on every discipline selection and cleared after one scroll, so later refreshes under the
     * same filter keep the user's scroll position.
     */
    private boolean pendingScroll;

    /**
     * The "all" label becomes a null filter. pendingScroll makes the next non-empty result scroll
     * to today.
     */
    private void onDisciplineSelected(int position) {

        // The comparison is by text, so a discipline whose name equals the "all" label also clears
        // the filter.
        String discipline = disciplineAdapter.getItem(position);
        if (discipline != null && discipline.equals(getString(R.string.event_list_disciplines_all))) {
            discipline = null;
        }
        pendingScroll = true;
        presenter.setDisciplineFilter(discipline);
    }

    /**
     * The id travels in the argument bundle under "location_id" because Android keeps fragment
     * arguments when it recreates the fragment, and onViewCreated reads it from there.
     */
    public static EventListFragment newInstance(final long locationId) {

        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        args.putLong("location_id", locationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is set only while attached, and the cast assumes the host activity is a
        // MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.event_list_title));
        }
        // Without this call onCreateOptionsMenu is never invoked, and the add action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_event_list, container, false);

        spinner = layout.findViewById(R.id.event_list_spinner_discipline);

        listView = layout.findViewById(R.id.event_list_list);
        // Row taps arrive in onItemClick, which maps the position straight to an adapter index.
        listView.setOnItemClickListener(this);
        return layout;
    }

    @Override
    public void showDisciplines(List<Discipline> disciplines) {
        // Presenter callbacks can arrive after the activity has gone or is finishing, and touching
        // the views then is skipped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The listener is detached while the adapter is cleared and refilled, so the intermediate
        // states do not fire onDisciplineSelected. The selection is pushed once, explicitly,
        // further down.
        spinner.setOnItemSelectedListener(null);
        disciplineAdapter.clear();

        List<String> disciplineNames = new ArrayList<>();
        // Putting the "all" label first means discipline i of the list sits at spinner position i
        // + 1.
        disciplineNames.add(getString(R.string.event_list_disciplines_all));

        for (Discipline discipline : disciplines) {
            disciplineNames.add(discipline.name);
        }

        disciplineAdapter.addAll(disciplineNames);
        // Re-applies the current index to the refilled adapter, so the spinner keeps its position
        // rather than the text it showed before.
        spinner.setSelection(spinner.getSelectedItemPosition());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                       final long id) {
                onDisciplineSelected(position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

        // The filter is sent directly from the current selection, so the presenter gets it even if
        // the spinner reports no change. A result of -1 (nothing selected) sends nothing.
        int selectedPosition = spinner.getSelectedItemPosition();
        if (selectedPosition >= 0) {
            onDisciplineSelected(selectedPosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, final MenuInflater inflater) {

        inflater.inflate(R.menu.event_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops presenter callbacks from reaching views that are about
        // to be destroyed.
        presenter.unregister();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(
            final AdapterView<?> parent,
            final View v,
            final int position,
            final long id) {
        // The list has no header views, so the click position equals the adapter index of the
        // Event.
        presenter.openEvent((Event) adapter.getItem(position));
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Only the add action is handled here, and every other item falls through to super.
        if (R.id.action_add == item.getItemId()) {
            presenter.openNewEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Without arguments the presenter receives location id 0.
        long locationId = 0;
        if (getArguments() != null) {
            locationId = getArguments().getLong("location_id");
        }

        if (getActivity() != null) {
            // A new presenter is built and registered for each view. This pairs with unregister in
            // onDestroyView.
            presenter = new EventListPresenter(locationId, this, ((MainActivity) getActivity()).getAppFacade());
            presenter.register();

            adapter = new EventListAdapter(getActivity(), presenter);
            listView.setAdapter(adapter);

            disciplineAdapter = new DisciplineAdapter(getActivity());
            spinner.setAdapter(disciplineAdapter);
        }
    }

    @Override
    public void showEvents(final List<Event> events) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        adapter.setEvents(events);

        // An empty result leaves pendingScroll set, so scrolling waits for the first list that has
        // rows.
        if (!events.isEmpty() && pendingScroll) {
            scrollToToday(events);
            pendingScroll = false;
        }
    }

    /**
     * Scans in list order and selects the first event whose start falls on today, using
     * DateUtils.isToday with the device's time zone. For example, rows at yesterday, today 09:00
     * and today 14:00 select index 1. With no match the list goes to the top.
     */
    private void scrollToToday(List<Event> events) {

        boolean didScroll = false;
        for (int i = 0; i < events.size(); ++i) {
            final Event event = events.get(i);
            if (DateUtils.isToday(event.startTime.getTime())) {
                listView.setSelection(i);
                didScroll = true;
                break;
            }
        }

        // scroll to top
        if (!didScroll && adapter.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    /**
     * Plain string adapter that uses the platform spinner layouts for both the closed view and the
     * dropdown.
     */
    public static class DisciplineAdapter extends ArrayAdapter<String> {

        DisciplineAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * Renders event rows and shows a date header on the first row of each day, formatting dates
     * and times in each event's own time zone taken from presenter.getGames(). A single DateFormat
     * is shared, and its time zone is switched row by row, so getView and needsDateHeader depend
     * on running one after the other on the same thread.
     */
    public static class EventListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private final DateFormat dateFormat;

        private final int highlightColor;

        private final EventListPresenter presenter;

        private List<Event> events;

        EventListAdapter(Context context, EventListPresenter presenter) {

            this.presenter = presenter;
            inflater = LayoutInflater.from(context);
            events = new ArrayList<>();
            // Full weekday name, full month name and day of month in the device locale. The
            // pattern has no year, and the formatted strings double as the day key in
            // needsDateHeader.
            dateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
            highlightColor = context.getResources().getColor(R.color.brandRed);
        }

        /**
         * Caches each row's subviews in the view's tag, so recycled rows skip findViewById.
         */
        public static class ViewHolder {
            TextView dateHeader;
            View divider;
            View locationLayout;
            TextView startTime;
            TextView timeZoneName;
            TextView times;
            TextView detail;
            TextView title;
        }

        /**
         * Requires that getView has already set dateFormat to this event's zone. The previous
         * event is formatted in its own zone and the two strings are compared. For example, a
         * previous event at 23:30 and this one at 00:30 the next day give different strings, and
         * this row gets a header.
         */
        private boolean needsDateHeader(int position) {

            Event thisEvent = events.get(position);
            String thisDate = dateFormat.format(thisEvent.startTime);

            // Starting lastDate equal to thisDate means position 0 relies only on the position
            // check below.
            String lastDate = thisDate;
            if (position > 0) {
                // format the previous event in its own time zone, then restore the current one
                TimeZone temp = dateFormat.getTimeZone();
                Event lastEvent = events.get(position - 1);
                dateFormat.setTimeZone(lastEvent.getTimeZone(presenter.getGames()));
                lastDate = dateFormat.format(lastEvent.startTime);
                dateFormat.setTimeZone(temp);
            }
            return  (position == 0 || !thisDate.equals(lastDate));
        }

        /**
         * Stores the caller's list itself. notifyDataSetChanged makes the ListView re-read the
         * count and rows.
         */
        void setEvents(List<Event> events) {
            this.events = events;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated and its holder cached. Otherwise the recycled row's holder is
            // reused, and every field below is reset because it may still show a previous event.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_event, parent, false);
                holder = new ViewHolder();

                holder.dateHeader = convertView.findViewById(R.id.item_event_date);
                holder.divider = convertView.findViewById(R.id.item_event_divider);
                holder.locationLayout = convertView.findViewById(R.id.item_event_location_layout);
                holder.startTime = convertView.findViewById(R.id.item_event_start_time);
                holder.timeZoneName = convertView.findViewById(R.id.item_event_time_zone);
                holder.title = convertView.findViewById(R.id.item_event_title);
                holder.times = convertView.findViewById(R.id.item_event_times);
                holder.detail = convertView.findViewById(R.id.item_event_detail);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Event event = events.get(position);

            TimeZone gamesTimeZone = event.getTimeZone(presenter.getGames());
            // The zone is set before needsDateHeader so that the current row's date string uses
            // this event's zone.
            dateFormat.setTimeZone(gamesTimeZone);

            if (needsDateHeader(position)) {

                holder.dateHeader.setText(dateFormat.format(event.startTime));
                holder.dateHeader.setVisibility(View.VISIBLE);

                // isToday uses the device time zone, not the games zone, so near midnight the
                // highlight can disagree with the header text.
                if (DateUtils.isToday(event.startTime.getTime())) {
                    holder.dateHeader.setTextColor(highlightColor);
                    holder.dateHeader.setTypeface(null, Typeface.BOLD);
                } else {
                    // Both branches set colour and typeface, because a recycled row may still
                    // carry the bold highlight.
                    holder.dateHeader.setTextColor(Color.BLACK);
                    holder.dateHeader.setTypeface(null, Typeface.NORMAL);
                }
            } else {
                holder.dateHeader.setVisibility(View.GONE);
            }

            final DateFormat timeFormat = event.getTimeFormat(presenter.getGames());
            // startTime shows the lowercased start time, and timeZoneName shows the zone's display
            // name.
            holder.startTime.setText(timeFormat.format(event.startTime).toLowerCase());
            holder.timeZoneName.setText(event.getDisplayTimeZoneName(presenter.getGames()));
            holder.title.setText(event.title);

            // Start and end are both formatted with the same per-event format. Unlike the
            // start-time field, this text is not lowercased.
            holder.times.setText(String.format("%s  -  %s", timeFormat.format(event.startTime),
                    timeFormat.format(event.endTime)));

            // An empty locationName hides the location line.
            if (!TextUtils.isEmpty(event.locationName)) {
                holder.locationLayout.setVisibility(View.VISIBLE);
                holder.detail.setText(event.locationName);
            } else {
                holder.locationLayout.setVisibility(View.GONE);
            }

            // locationColor holds a hex colour without the '#', so "FF0000" becomes "#FF0000". The early
            // return keeps the parsed colour. A colour that doesn't parse is logged and falls
            // through to gray.
            if (!TextUtils.isEmpty(event.locationColor)) {
                try {
                    String colorValue = "#" + event.locationColor;
                    int eventColor = Color.parseColor(colorValue);
                    holder.divider.setBackgroundColor(eventColor);

                    return convertView;
                } catch (IllegalArgumentException e) {
                    Log.e("Games", "unable to parse location color", e);
                }
            }
            holder.divider.setBackgroundColor(Color.GRAY);

            return convertView;
        }
    }
}
