/*
 * Shows one event's details as the passive view of EventDetailPresenter. newInstance stores the
 * event id in the arguments and onCreateView binds the widgets. onViewCreated then reads the id
 * back, builds the presenter with the host MainActivity's app facade and starts load. The
 * presenter pushes display strings into the show methods, and the edit menu item and the location
 * button forward user actions back to it. The edit item exists only once the options menu is
 * created, so onPrepareOptionsMenu reapplies presenter.canEdit() each time the menu is prepared.
 */
package com.soltevex.teamleader.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;

import java.util.Locale;

public class EventDetailFragment extends Fragment implements EventDetailPresenter.EventDetailView {

    /**
     * Set in onCreateOptionsMenu and null until the menu is inflated, which is why setEditVisible
     * checks it first.
     */
    private MenuItem editItem;
    private TextView titleView;
    private TextView disciplinesView;
    private TextView notesView;
    private Button locationButton;
    private Button timeButton;
    /**
     * Created in onViewCreated, and only when an activity is attached; the menu and click
     * callbacks call it without a null check.
     */
    private EventDetailPresenter presenter;

    private void onLocationClicked(View v) {
        presenter.openLocation();
    }

    /**
     * The id goes into the arguments bundle under "event_id" so it survives fragment recreation;
     * onViewCreated reads it back under the same key.
     */
    public static EventDetailFragment newInstance(long eventId) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("event_id", eventId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Calls made before the menu exists are dropped; onPrepareOptionsMenu restores the right state
     * once the menu is prepared.
     */
    public void setEditVisible(boolean visible) {
        if (editItem != null) {
            editItem.setVisible(visible);
        }
    }

    @Override
    public void showLocation(String locationText) {
        // Null or empty text hides the button entirely instead of showing a blank one.
        if (!TextUtils.isEmpty(locationText)) {
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setText(locationText);
            // Screen readers hear the location followed by the label; for example, "Main Hall"
            // becomes "Main Hall, " followed by the event_detail_location string.
            locationButton.setContentDescription(String.format(Locale.US, "%s, %s", locationText, getString(R.string.event_detail_location)));

        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEditButton() {
        setEditVisible(true);
    }

    @Override
    public void showDisciplines(String text) {
        disciplinesView.setText(text);
    }

    @Override
    public void hideEditButton() {
        setEditVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            // The host is cast to MainActivity, so any other host type throws ClassCastException
            // here; the toolbar title is cleared because the title view shows the event name.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setToolbarTitle("");
        }


    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_detail, menu);
        // Kept so that later presenter callbacks can toggle the edit item.
        editItem = menu.findItem(R.id.action_edit);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        titleView = view.findViewById(R.id.event_detail_title);
        // Marks the title as a heading for accessibility navigation.
        ViewCompat.setAccessibilityHeading(titleView, true);

        disciplinesView = view.findViewById(R.id.event_detail_disciplines);
        notesView = view.findViewById(R.id.event_detail_notes);
        locationButton = view.findViewById(R.id.event_detail_btn_location);

        timeButton = view.findViewById(R.id.event_detail_btn_date);

        // Location taps go to the presenter, which ignores them until an event is loaded.
        locationButton.setOnClickListener(v -> onLocationClicked(v));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the edit action; any other item falls through to the default handling.
        if (R.id.action_edit == item.getItemId()) {
            presenter.openEditor();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Visibility is taken from the presenter's currently loaded event, so a recreated menu
        // matches the user's permissions.
        setEditVisible(presenter.canEdit());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Stays 0 when no arguments were set.
            long id = 0;

            if (getArguments() != null) {
                id = getArguments().getLong("event_id");
            }
            presenter = new EventDetailPresenter(id, this, ((MainActivity) getActivity()).getAppFacade());
            // load hides edit and starts the async query; the results come back through the show
            // methods.
            presenter.load();
        }

    }

    @Override
    public void showNotes(String notes) {
        notesView.setText(notes);
    }

    @Override
    public void showTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void showTime(String time) {
        timeButton.setText(time);
        // Same pattern as the location description, with the time/date label appended after the
        // formatted time text.
        timeButton.setContentDescription(String.format(Locale.US, "%s, %s", time, getString(R.string.event_detail_time_date)));
    }

}
