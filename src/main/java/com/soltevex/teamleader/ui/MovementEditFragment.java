/*
 * Edits one team movement for a given date and discipline as the SyncView of a SyncPresenter,
 * which holds the movement's state. newInstance packs the arguments, onCreate unpacks them, and
 * onActivityCreated creates and starts the presenter. From then on every spinner choice, text
 * change, checkbox toggle and picked time is pushed into the presenter. The presenter calls back
 * to fill the discipline, location and transport lists, show the loaded movement, show or hide the
 * "other" text fields, and report save progress and outcome. Each location and transport list has
 * a placeholder first entry and an "other" last entry around the real names. The placeholder maps
 * to null, and "other" pairs with a free-text field.
 */
package com.soltevex.teamleader.ui;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.KeyboardUtils;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.model.TransportationMode;
import com.soltevex.teamleader.ui.pager.ItemSelectionListener;
import com.soltevex.teamleader.ui.pager.OnTextChangedListener;
import com.soltevex.teamleader.ui.pager.StringSpinnerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MovementEditFragment extends Fragment implements SyncPresenter.SyncView, TimePickerDialog.OnTimeSetListener {
    /**
     * Both ids come only from the arguments and are only handed on to the presenter.
     */
    private long movementId;
    private long disciplineId;

    private NamedItemAdapter disciplineAdapter;
    private StringSpinnerAdapter originAdapter;
    private StringSpinnerAdapter destinationAdapter;
    private StringSpinnerAdapter transportAdapter;

    private Spinner disciplineSpinner;
    private Spinner originSpinner;
    private Spinner destinationSpinner;
    private EditText villageEdit;
    private EditText destinationEdit;
    private CheckBox noMovementCheck;
    private EditText peopleEdit;
    private TextView titleView;
    private Button departTimeButton;
    private Spinner transportSpinner;
    private EditText transportEdit;
    private EditText notesEdit;

    private SyncPresenter presenter;
    private ProgressDialog progressDialog;
    private View formView;
    private MenuItem sendMenuItem;
    /**
     * Travels through the arguments as epoch milliseconds and is rebuilt in onCreate; it feeds the
     * header text and the presenter.
     */
    private Date movementDate;

    /**
     * Like the ids, these flags are read from the arguments and used only to build the presenter.
     */
    private boolean shouldContinueMovement;
    private boolean shouldReturnMovement;

    private static final String EXTRA_MOVEMENT_ID = "team_movement_id";
    private static final String EXTRA_MOVEMENT_DATE = "team_movement_date";
    private static final String EXTRA_DISCIPLINE_ID = "discipline_id";
    private static final String EXTRA_SHOULD_CONTINUE_MOVEMENT = "should_continue_movement";
    private static final String EXTRA_SHOULD_RETURN_MOVEMENT = "should_return_movement";

    /**
     * movementDate must be non-null because its getTime() is stored. The Bundle keeps all five
     * values across fragment recreation.
     */
    public static MovementEditFragment newInstance(long movementId, Date movementDate, long disciplineId, boolean shouldContinueMovement, boolean shouldReturnMovement) {
        MovementEditFragment fragment = new MovementEditFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_MOVEMENT_ID, movementId);
        args.putLong(EXTRA_MOVEMENT_DATE, movementDate.getTime());
        args.putLong(EXTRA_DISCIPLINE_ID, disciplineId);
        args.putBoolean(EXTRA_SHOULD_CONTINUE_MOVEMENT, shouldContinueMovement);
        args.putBoolean(EXTRA_SHOULD_RETURN_MOVEMENT, shouldReturnMovement);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes newInstance set the arguments. A missing key reads as 0 or false, but a fragment
        // with no arguments at all throws a NullPointerException here.
        movementId = getArguments().getLong(EXTRA_MOVEMENT_ID);
        movementDate = new Date(getArguments().getLong(EXTRA_MOVEMENT_DATE));
        disciplineId = getArguments().getLong(EXTRA_DISCIPLINE_ID);
        shouldContinueMovement = getArguments().getBoolean(EXTRA_SHOULD_CONTINUE_MOVEMENT);
        shouldReturnMovement = getArguments().getBoolean(EXTRA_SHOULD_RETURN_MOVEMENT);
        // The adapters are made once per fragment and attached by each onCreateView, so list
        // contents outlive a destroyed view.
        disciplineAdapter = new NamedItemAdapter(getActivity());
        originAdapter = new StringSpinnerAdapter(getActivity());
        destinationAdapter = new StringSpinnerAdapter(getActivity());
        transportAdapter = new StringSpinnerAdapter(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.team_movement_edit, menu);
        // sendMenuItem stays null until the menu exists, which is why setSendEnabled checks it.
        sendMenuItem = menu.findItem(R.id.action_send);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_team_movement_edit, container, false);

        titleView = root.findViewById(R.id.team_movement_edit_title);

        TextView dateView = root.findViewById(R.id.team_movement_edit_date);
        // "EEEE, M/d" gives the full weekday name plus month and day without leading zeros, for
        // example a weekday followed by ", 3/7", in the device's language.
        dateView.setText(new SimpleDateFormat("EEEE, M/d", Locale.getDefault()).format(movementDate));

        noMovementCheck = root.findViewById(R.id.team_movement_edit_no_movement);
        // A CompoundButton listener also fires when setChecked changes the state in code, so
        // showMovement's setChecked call also goes through onNoMovementChanged.
        noMovementCheck.setOnCheckedChangeListener((button, isChecked) -> onNoMovementChanged(button, isChecked));
        formView = root.findViewById(R.id.team_movement_form);

        disciplineSpinner = root.findViewById(R.id.team_movement_edit_spinner_discipline);
        disciplineSpinner.setAdapter(disciplineAdapter);
        disciplineSpinner.setOnItemSelectedListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long l) {
                // Every listener here calls the presenter, which is only assigned later in
                // onActivityCreated.
                presenter.setDiscipline(disciplineAdapter.getItem(i));
            }
        });

        originSpinner = root.findViewById(R.id.team_movement_edit_spinner_origin);
        originSpinner.setAdapter(originAdapter);
        originSpinner.setOnItemSelectedListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                String item = originAdapter.getItem(pos);

                // The placeholder is recognised by its text and sent as null. The "other" label
                // travels with the choice so the presenter gets both the picked text and the text
                // that stands for free input.
                String userInput = getString(R.string.team_movement_edit_default_village);
                if(userInput.equals(item)) {
                    item = null;
                }
                presenter.setVillage(item, otherVillageLabel());
            }
        });

        destinationSpinner = root.findViewById(R.id.team_movement_edit_spinner_destination);
        destinationSpinner.setAdapter(destinationAdapter);
        destinationSpinner.setOnItemSelectedListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                String item = destinationAdapter.getItem(pos);

                // Same placeholder-to-null rule as the origin spinner, using the destination
                // placeholder text.
                String userInput = getString(R.string.team_movement_edit_default_destination);
                if(userInput.equals(item)) {
                    item = null;
                }
                presenter.setDestination(item, otherDestinationLabel());
            }
        });

        transportSpinner = root.findViewById(R.id.team_movement_edit_spinner_transportation_mode);
        transportSpinner.setAdapter(transportAdapter);
        transportSpinner.setOnItemSelectedListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                String text = transportAdapter.getItem(pos);
                // Same rule again for the transport list, whose first entry is the transport
                // placeholder built in showTransportationModes.
                String userInput = getString(R.string.team_movement_edit_default_transportation_mode);
                if(userInput.equals(text)) {
                    text = null;
                }
                presenter.setTransportationMode(text, otherTransportLabel());
            }
        });

        villageEdit = root.findViewById(R.id.team_movement_edit_edit_village);
        villageEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                // The whole current text is pushed on each change; nothing is trimmed or validated
                // here.
                presenter.setOtherVillage(s);
            }
        });

        destinationEdit = root.findViewById(R.id.team_movement_edit_edit_destination);
        destinationEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String value) {
                presenter.setOtherDestination(value);
            }
        });

        peopleEdit = root.findViewById(R.id.team_movement_edit_edit_total_number_people);
        peopleEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                // The count goes to the presenter as raw text; any parsing of the number is not
                // done in this fragment.
                presenter.setNumberOfPeople(s);
            }
        });

        transportEdit = root.findViewById(R.id.team_movement_edit_edit_transportation_mode);
        transportEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                presenter.setOtherTransportationMode(s);
            }
        });

        notesEdit = root.findViewById(R.id.team_movement_edit_edit_notes);
        notesEdit.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                presenter.setNotes(s);
            }
        });

        departTimeButton = root.findViewById(R.id.team_movement_edit_btn_time_depart_village);
        departTimeButton.setOnClickListener(view -> onDepartTimeClicked(view));

        return root;
    }

    private void onDepartTimeClicked(View departTimeButton) {
        presenter.pickDepartureTime();
    }

    private void onNoMovementChanged(CompoundButton checkView, boolean value) {
        // Checking the box hides the whole form and empties the people count. Unchecking only
        // shows the form again, and the other fields keep their values.
        formView.setVisibility(value? View.GONE: View.VISIBLE);
        if(value) {
            peopleEdit.setText(null);
        }
        presenter.setNoMovement(value);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).setToolbarTitle("");
        // Without this call onCreateOptionsMenu is not invoked, so the send item would never
        // exist.
        setHasOptionsMenu(true);

        presenter = new SyncPresenter(movementId, movementDate, disciplineId, shouldContinueMovement, shouldReturnMovement, this, ((MainActivity) getActivity()).getAppFacade());
        presenter.startSync();
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        // No answer reaches this view any more, so the save progress dialog closes with it.
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_send == item.getItemId()) {
            // The keyboard is closed before saving; returning true marks the send item as handled.
            KeyboardUtils.hideKeyboard(villageEdit);
            presenter.save();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        KeyboardUtils.hideKeyboard(villageEdit);
        super.onPause();
    }

    @Override
    public void setOtherVillageVisible(boolean visible) {
        villageEdit.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    @Override
    public void setOtherDestinationVisible(boolean visible) {
        destinationEdit.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    @Override
    public void setOtherTransportationModeVisible(boolean visible) {
        transportEdit.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    @Override
    public void showMovement(TeamMovement movement) {
        DateFormat formatter = presenter.getDateFormat();

        // An id above zero means an existing movement and gets the edit title; 0 or less gets the
        // add title. Likewise a people count of 0 or less leaves the field empty rather than
        // showing "0".
        titleView.setText(movement.id > 0? R.string.team_movement_edit_title_edit: R.string.team_movement_edit_title_add);
        noMovementCheck.setChecked(movement.isNoMovement());
        formView.setVisibility(movement.isNoMovement()? View.GONE: View.VISIBLE);
        departTimeButton.setText(formatter.format(movement.timeDepartVillage));
        peopleEdit.setText(movement.numberOfPeople > 0? Integer.toString(movement.numberOfPeople): "");
        notesEdit.setText(movement.notes);

        // getPosition finds the row through Discipline equality, so it matches only if
        // showDisciplines has already filled the adapter with an equal item.
        Discipline discipline = new Discipline(movement.disciplineId, movement.modeName);
        disciplineSpinner.setSelection(disciplineAdapter.getPosition(discipline));

        // Each pair of spinner and text field is restored through selectSpinnerValue, which moves
        // unknown values into the "other" text field.
        selectSpinnerValue(originSpinner, originAdapter, movement.village, otherVillageLabel(), villageEdit);
        selectSpinnerValue(destinationSpinner, destinationAdapter, movement.destination, otherDestinationLabel(), destinationEdit);
        selectSpinnerValue(transportSpinner, transportAdapter, movement.transportationMode, otherTransportLabel(), transportEdit);
    }

    @Override
    public void hideProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showDisciplines(List<Discipline> disciplines) {
        disciplineAdapter.clear();
        disciplineAdapter.addAll(disciplines);
    }

    @Override
    public void showTransportationModes(List<TransportationMode> modes) {
        // Builds [placeholder, mode names…, "other"]; for example, modes Bus and Walk give four
        // entries with "other" at index 3.
        List<String> items = new ArrayList<>();

        items.add(getString(R.string.team_movement_edit_default_transportation_mode));

        for(TransportationMode item: modes) {
            items.add(item.name);
        }
        items.add(otherTransportLabel());

        // Read before clear() empties the adapter. A name that is null or gone gives getPosition
        // -1, which max turns into 0, the placeholder.
        String mode = (String) transportSpinner.getSelectedItem();
        transportAdapter.clear();
        transportAdapter.addAll(items);
        // A refilled list keeps the chosen entry, found again by name.
        transportSpinner.setSelection(Math.max(0, transportAdapter.getPosition(mode)));
    }

    @Override
    public void showConflict() {
        showToast(R.string.team_movement_edit_failure);
    }

    @Override
    public void showProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        // Replaces any open dialog with a new one. It cannot be cancelled, so it stays until
        // hideProgress (which dismisses it) is called.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_AlertDialog);
        progressDialog.setMessage(getString(R.string.team_movement_edit_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showSubmitted() {
        showToast(R.string.team_movement_edit_success);
    }

    @Override
    public void showSaveError() {
        showToast(R.string.network_error);
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        if(sendMenuItem != null) {
            sendMenuItem.setEnabled(enabled);
        }
    }

    @Override
    public void showLocations(List<Location> locations) {
        // Captured before the lists are rebuilt, for the same reason as in
        // showTransportationModes; a vanished location falls back to index 0.
        String origin = (String) originSpinner.getSelectedItem();
        String destination = (String) destinationSpinner.getSelectedItem();
        populateSpinner(originAdapter, locations, getString(R.string.team_movement_edit_default_village), otherVillageLabel());
        populateSpinner(destinationAdapter, locations, getString(R.string.team_movement_edit_default_destination), otherDestinationLabel());
        // Refilled lists keep the chosen entries, found again by name.
        originSpinner.setSelection(Math.max(0, originAdapter.getPosition(origin)));
        destinationSpinner.setSelection(Math.max(0, destinationAdapter.getPosition(destination)));
    }

    /**
     * These labels are read from resources on each call and serve both as the last list entry and
     * as the "other" marker sent to the presenter.
     */
    private String otherDestinationLabel() {
        return getString(R.string.team_movement_edit_other_destination);
    }

    private String otherVillageLabel() {
        return getString(R.string.team_movement_edit_village_other);
    }

    private String otherTransportLabel() {
        return getString(R.string.team_movement_edit_other_transportation_mode);
    }

    private void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showTimePicker(int hour, int minute, boolean is24HourView) {
        // The presenter supplies the starting hour, minute and clock style. Passing this fragment
        // as the listener routes the chosen time back through onTimeSet.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.AppTheme_AlertDialog, this, hour, minute, is24HourView);
        dialog.show();
    }

    /**
     * The adapter ends with locations.size() + 2 entries: index 0 is the title placeholder and the
     * last index is "other". For example, two locations give [title, A, B, other].
     */
    private void populateSpinner(StringSpinnerAdapter adapter, List<Location> locations, String title, String other) {
        List<String> items = new ArrayList<>();

        items.add(title);

        for(Location item: locations) {
            items.add(item.name);
        }
        items.add(other);

        adapter.clear();
        adapter.addAll(items);
    }

    /**
     * A value found at position 1 or above stays selected. A non-null value that still leaves the
     * selection below 1 (no match, or a match on the placeholder) is treated as free text: "other"
     * is selected and the value goes into the extras field. For example, a village missing from
     * the locations list shows as "other" with the village name typed in. A null value skips this
     * step.
     */
    private void selectSpinnerValue(Spinner spinner, ArrayAdapter<String> adapter, String value, String other, EditText extras) {
        spinner.setSelection(adapter.getPosition(value));

        if(value != null && spinner.getSelectedItemPosition() < 1) {
            spinner.setSelection(adapter.getPosition(other));
            extras.setText(value);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The platform passes hourOfDay as 0 to 23 whatever the picker's display style; it and the
        // minute go to the presenter unchanged.
        presenter.setTime(hourOfDay, minute);
    }
}
