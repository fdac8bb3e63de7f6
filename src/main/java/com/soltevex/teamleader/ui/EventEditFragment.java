/*
 * Shows an edit form for one event, passes each user input to an EventSyncPresenter and renders
 * what the presenter sends back through the EventSyncView callbacks. The event id comes from the
 * fragment arguments set by newInstance. The presenter is created and started in onViewCreated,
 * after onCreateView has bound the widgets, and is unregistered in onDestroyView. Title, notes,
 * location and discipline changes go to the presenter as they happen. The date and time buttons
 * ask the presenter to act, the presenter calls showDatePicker or showTimePicker, and the picked
 * values come back through onDateSet and onTimeSet. Save runs from the options menu, and delete
 * runs after a confirmation dialog.
 */
package com.soltevex.teamleader.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.KeyboardUtils;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Event;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.ui.pager.ItemSelectionListener;
import com.soltevex.teamleader.ui.pager.OnTextChangedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the presenter's view and also as the listener for the picker dialogs and the delete
 * confirmation, so all those callbacks land in this one class.
 */
public class EventEditFragment extends Fragment implements EventSyncPresenter.EventSyncView, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, ConfirmDialogFragment.ConfirmListener {

    /**
     * Bundle key for the event id; a missing key reads back as 0, which the eventId > 0 checks
     * treat as adding a new event.
     */
    private static final String ARG_EVENT_ID = "event_id";

    /**
     * At most one progress dialog is kept; showProgress dismisses the old one before creating a
     * new one, and hideProgress dismisses the current one.
     */
    private ProgressDialog progressDialog;
    private Button dateButton;
    private Button startTimeButton;
    private Button endTimeButton;
    private Button deleteButton;
    private EditText titleInput;
    private EditText notesInput;
    private Spinner locationSpinner;
    private Spinner disciplineSpinner;
    private ViewGroup disciplineContainer;
    private ViewGroup disciplineLayout;

    private NamedItemAdapter disciplineAdapter;
    private LocationAdapter locationAdapter;

    private EventSyncPresenter presenter;
    /**
     * Zero unless a positive id was passed; a positive id switches the screen to edit mode, with
     * the edit title and a visible delete button.
     */
    private long eventId;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView has already bound every widget by this point, so view callbacks made during
        // start find them set; the cast requires the host activity to be MainActivity.
        if (getActivity() != null) {
            presenter = new EventSyncPresenter(eventId, this, ((MainActivity)getActivity()).getAppFacade());
            presenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        presenter.unregister();
        super.onDestroyView();
    }

    /**
     * Storing the id in the arguments lets the framework restore it when it re-creates the
     * fragment; onCreate reads it back.
     */
    public static EventEditFragment newInstance(long eventId) {
        EventEditFragment fragment = new EventEditFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_EVENT_ID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            eventId = getArguments().getLong(ARG_EVENT_ID);
        }

        // The adapters start empty and belong to the fragment rather than to its view, so
        // showLocationList and showDisciplineList can fill them, and the contents last across view
        // rebuilds.
        locationAdapter = new LocationAdapter(getActivity());
        disciplineAdapter = new NamedItemAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_edit, container, false);

        locationSpinner = view.findViewById(R.id.event_edit_spinner_locations);
        locationSpinner.setAdapter(locationAdapter);
        // Fires for position 0 as well, so choosing the placeholder row also passes its Location
        // to the presenter.
        locationSpinner.setOnItemSelectedListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Location location = locationAdapter.getItem(position);
                if (location != null) {
                    presenter.applyLocation(location);
                }
            }
        });

        disciplineSpinner = view.findViewById(R.id.event_edit_spinner_disciplines);
        disciplineSpinner.setAdapter(disciplineAdapter);
        // Position 0 is the placeholder row from showDisciplineList, so it adds nothing. Any other
        // pick is added to the event, and the spinner is reset to 0 so the same discipline can be
        // picked again; the reset itself lands in the ignored position-0 branch.
        disciplineSpinner.setOnItemSelectedListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    Discipline discipline = disciplineAdapter.getItem(position);
                    presenter.addDiscipline(discipline);
                    disciplineSpinner.setSelection(0);
                }
            }
        });

        disciplineContainer = view.findViewById(R.id.event_edit_discipline_container);
        disciplineLayout = view.findViewById(R.id.event_edit_discipline_layout);

        titleInput = view.findViewById(R.id.event_edit_edit_title);
        // Each change sends the whole current text to the presenter; the setText calls in
        // showEvent fire this listener too.
        titleInput.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String editable) {
                presenter.setName(editable);
            }
        });

        notesInput = view.findViewById(R.id.event_edit_edit_notes);
        notesInput.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String editable) {
                presenter.setNote(editable);
            }
        });

        dateButton = view.findViewById(R.id.event_edit_btn_date);
        dateButton.setOnClickListener(this::onDateButtonClick);

        startTimeButton = view.findViewById(R.id.event_edit_btn_start_time);
        startTimeButton.setOnClickListener(this::onStartTimeButtonClick);

        endTimeButton = view.findViewById(R.id.event_edit_btn_end_time);
        endTimeButton.setOnClickListener(this::onEndTimeButtonClick);

        deleteButton = view.findViewById(R.id.event_edit_btn_delete);
        deleteButton.setOnClickListener(this::onDeleteButtonClick);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Example: newInstance(42) gives the edit title and a visible delete button, while
        // newInstance(0) gives the add title and hides delete.
        int labelRes = eventId > 0 ? R.string.event_edit_title_edit : R.string.event_edit_title_add;
        deleteButton.setVisibility(eventId > 0 ? View.VISIBLE : View.GONE);

        if (getActivity() != null) {
            ((MainActivity)getActivity()).setToolbarTitle(getString(labelRes));
        }
        // Without this call the save item inflated in onCreateOptionsMenu would not be added to
        // the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden first. The event is saved only when the presenter reports it
        // complete; otherwise an alert is shown. Returning true marks the item as handled in both
        // cases.
        if (R.id.action_save == item.getItemId()) {
            KeyboardUtils.hideKeyboard(titleInput);
            if (presenter.isComplete()) {
                presenter.saveEvent();
            } else {
                showInvalidEventError();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDateButtonClick(View view) {
        presenter.pickDate();
    }

    private void onStartTimeButtonClick(View view) {
        presenter.beginStartPick();
    }

    private void onEndTimeButtonClick(View view) {
        presenter.beginEndPick();
    }

    private void onDeleteButtonClick(View view) {
        showDeleteConfirmation();
    }

    private void onRemoveDisciplineClick(View view) {
        // The tag is the Discipline attached to this remove button by renderDisciplines.
        Discipline discipline = (Discipline)view.getTag();
        presenter.removeDiscipline(discipline);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The time callback carries only hour and minute, so the presenter has to match it to the
        // start or end pick it began in beginStartPick or beginEndPick.
        presenter.setPickedTime(hourOfDay, minute);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is zero-based, as DatePickerDialog reports it, and is passed on unchanged.
        presenter.setDate(year, month, dayOfMonth);
    }

    private void showInvalidEventError() {
        // getContext is null once the fragment is detached, and in that case no alert is shown.
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
            .setMessage(R.string.event_edit_error_invalid_event)
            .setPositiveButton(R.string.action_ok, null) .show();
        }
    }

    private void showDeleteConfirmation() {
        ConfirmDialogFragment.ConfirmDialogBuilder confirmBuilder
                = new ConfirmDialogFragment.ConfirmDialogBuilder();
        confirmBuilder.setMessage(getString(R.string.event_edit_delete_confirm_msg));
        confirmBuilder.setPositiveText(getString(R.string.event_edit_delete_confirm_btn_delete));
        confirmBuilder.setNegativeText(getString(R.string.event_edit_delete_confirm_btn_cancel));
        // The tag names the dialog in the child fragment manager. Only onPositiveClick acts on the
        // answer, by asking the presenter to delete.
        confirmBuilder.show(getChildFragmentManager(), "confirm_delete");
    }

    @Override
    public void onPositiveClick(ConfirmDialogFragment fragment) {
        presenter.deleteEvent();
    }

    @Override
    public void onNegativeClick(ConfirmDialogFragment fragment) {
    }

    @Override
    public void showError() {
        showToast(R.string.network_error);
    }

    @Override
    public void showDatePicker(int year, int month, int day) {
        if (getActivity() != null) {
            new DatePickerDialog(getActivity(), R.style.AppTheme_AlertDialog, this, year, month, day).show();
        }
    }

    @Override
    public void showEvent(Event event) {
        // The pattern gives the full weekday, the full month name and the day, with no year, in
        // the device locale; start and end times share the presenter's time format.
        DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
        DateFormat timeFormat = presenter.createTimeFormat();
        dateButton.setText(dateFormat.format(event.startTime));
        // Each content description joins the field label and the shown value as "label, value" so
        // a screen reader announces both; Locale.US only fixes the format call, while the strings
        // stay localized.
        dateButton.setContentDescription(String.format(Locale.US, "%s, %s",
                getString(R.string.event_edit_label_date), dateButton.getText()));
        startTimeButton.setText(timeFormat.format(event.startTime));
        startTimeButton.setContentDescription(String.format(Locale.US, "%s, %s",
                getString(R.string.event_edit_label_start_time), startTimeButton.getText()));
        endTimeButton.setText(timeFormat.format(event.endTime));
        endTimeButton.setContentDescription(String.format(Locale.US, "%s, %s",
                getString(R.string.event_edit_label_end_time), endTimeButton.getText()));
        titleInput.setText(event.title);
        notesInput.setText(event.notes);
        // A locationId that matches no adapter row selects position 0, the placeholder.
        locationSpinner.setSelection(locationAdapter.findPositionById(event.locationId));

        // Discipline rows are rebuilt only when the presenter allows editing; otherwise the whole
        // container is hidden and the old rows are left in place.
        if (presenter.canEdit()) {
            disciplineContainer.setVisibility(View.VISIBLE);
            renderDisciplines(event.getDisciplines());
        } else {
            disciplineContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTimePicker(int hour, int minute) {
        // The final true selects the 24-hour picker layout.
        new TimePickerDialog(getActivity(), R.style.AppTheme_AlertDialog, this, hour, minute, true).show();
    }

    @Override
    public void showDeleteSuccess() {
        showToast(R.string.event_edit_delete_success);
    }

    @Override
    public void showEditFailure() {
        showToast(R.string.event_edit_failure);
    }

    @Override
    public void showEditSuccess() {
        showToast(R.string.event_edit_success);
    }

    @Override
    public void showDeleteProgress() {
        showProgress(getString(R.string.event_edit_delete_progress));
    }

    @Override
    public void showDeleteFailure() {
        showToast(R.string.event_edit_delete_failure);
    }

    private void showToast(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    protected void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The dialog is not cancelable, so back does not close it; it stays until hideProgress or
        // the next showProgress.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_AlertDialog);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showProgress() {
        showProgress(getString(R.string.event_edit_progress));
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLocationList(List<Location> locations) {
        // Row 0 is a placeholder Location with only its name set, so real locations start at
        // position 1; findPositionById falls back to this row.
        Location defaultLocation = new Location();
        defaultLocation.name = getString(R.string.event_edit_default_location);

        locationAdapter.clear();
        locationAdapter.add(defaultLocation);
        locationAdapter.addAll(locations);
    }

    @Override
    public void showDisciplineList(List<Discipline> disciplines) {
        // Row 0 is the placeholder that the discipline spinner listener skips, so real disciplines
        // start at position 1.
        Discipline defaultDiscipline = new Discipline();
        defaultDiscipline.name = getString(R.string.event_edit_default_discipline);

        disciplineAdapter.clear();
        disciplineAdapter.add(defaultDiscipline);
        disciplineAdapter.addAll(disciplines);
    }

    private void renderDisciplines(List<Discipline> disciplines) {
        // The rows are rebuilt from scratch on each call, so the layout shows exactly the list
        // passed in; an empty list leaves it empty.
        disciplineLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Discipline discipline : disciplines) {
            // attachToRoot is false so the row takes the parent's layout params but is only added
            // by the explicit addView below.
            View view = inflater.inflate(R.layout.item_event_edit_discipline, disciplineLayout, false);
            TextView label = view.findViewById(R.id.item_event_edit_discipline_name);
            label.setText(discipline.name);

            View button = view.findViewById(R.id.item_event_edit_discipline_btn_remove);
            button.setTag(discipline);
            button.setOnClickListener(view1 -> onRemoveDisciplineClick(view1));
            disciplineLayout.addView(view);
        }
    }

    @Override
    public void onPause() {
        KeyboardUtils.hideKeyboard(titleInput);
        super.onPause();
    }

    /**
     * Spinner adapter that shows Location.name, not ArrayAdapter's default toString text.
     */
    public static class LocationAdapter extends ArrayAdapter<Location> {
        LocationAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            Location location = getItem(position);
            if (location != null) {
                ((TextView)view).setText(location.name);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);

            Location location = getItem(position);
            if (location != null) {
                ((TextView)view).setText(location.name);
            }
            return view;
        }

        /**
         * Scans every row, the placeholder included, and returns the first row whose locationId
         * matches, or 0 when none does. Example: rows [placeholder, id 7, id 9] with locationId 9
         * give 2.
         */
        private int findPositionById(long locationId) {
            for (int i = 0; i < getCount(); i++) {
                Location location = getItem(i);
                if (location != null) {
                    if (location.locationId == locationId) {
                        return i;
                    }
                }
            }
            return 0;
        }
    }
}
