/*
 * Composes and sends a notification: a chip field for recipients, a message field and a send
 * action in the menu. The chips are turned into a list of NotificationTargets.Entry and passed
 * with the message text to a NotificationTargetPresenter, which answers through the
 * NotificationTargetView methods with suggestions, the state of the send item, progress and result
 * toasts. The suggestion adapter is built in onCreate, but its matcher calls presenter, which
 * exists only from onActivityCreated on. onDestroyView unregisters the presenter and closes any
 * progress dialog.
 */
package com.soltevex.teamleader.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipInfo;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.KeyboardUtils;
import com.soltevex.teamleader.model.NotificationTargets;
import com.soltevex.teamleader.ui.pager.OnTextChangedListener;

import java.util.ArrayList;
import java.util.List;

public class SendNotificationFragment extends Fragment implements NotificationTargetPickerFragment.TargetPickerHost, NotificationTargetPresenter.NotificationTargetView {

    private NachoTextView targetInput;
    private EditText messageInput;
    private TargetPickerAdapter targetAdapter;
    private NotificationTargetPresenter presenter;

    /**
     * At most one dialog is held; showProgress dismisses the old one before replacing it.
     */
    private ProgressDialog progressDialog;

    /**
     * Null until the options menu is created; setSendEnabled ignores calls before that.
     */
    private MenuItem sendItem;

    private void showTargetPicker() {
        NotificationTargetPickerFragment picker = new NotificationTargetPickerFragment();
        picker.show(getChildFragmentManager(), "picker");
    }

    /**
     * setTextWithChips replaces all the text, so the existing chips are rebuilt and the new one
     * appended, labelled with entry.value and carrying the entry as data. Picking the same target
     * twice gives two chips.
     */
    @Override
    public void onTargetPicked(NotificationTargets.Entry entry) {
        List<ChipInfo> chips = new ArrayList<>();

        for (Chip span : targetInput.getAllChips()) {
            chips.add(new ChipInfo(span.getText(), span.getData()));
        }
        chips.add(new ChipInfo(entry.value, entry));

        targetInput.setTextWithChips(chips);

        updateSelectedTargets();
    }

    private void showToast(@StringRes int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after each text change and after each pick, so the presenter always holds the full
     * current list; an empty field sends an empty list.
     */
    private void updateSelectedTargets() {
        List<NotificationTargets.Entry> entries = new ArrayList<>();

        for (Chip span : targetInput.getAllChips()) {
            // Every chip must carry a NotificationTargets.Entry. onTargetPicked ensures this for
            // picked targets; any other data makes this cast throw ClassCastException.
            NotificationTargets.Entry entry = (NotificationTargets.Entry) span.getData();
            entries.add(entry);
        }

        presenter.setItems(entries);
    }

    protected void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_AlertDialog);
        progressDialog.setMessage(message);
        // The user cannot dismiss it. It closes only through hideProgress or a later showProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public List<NotificationTargets.Entry> getAllTargets() {
        // The targets last given to showItems, read back from the suggestion adapter.
        return targetAdapter.getItems();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSendProgress() {
        showProgress(getString(R.string.send_notification_progress));
    }

    @Override
    public void showNetworkError() {
        showToast(R.string.network_error);
    }

    @Override
    public void showSendFailure() {
        showToast(R.string.send_notification_failure);
    }

    @Override
    public void showSendSuccess() {
        showToast(R.string.send_notification_success);
    }

    @Override
    public void showItems(List<NotificationTargets.Entry> items) {
        // Replaces the whole suggestion list instead of adding to it.
        targetAdapter.clear();
        targetAdapter.addAll(items);
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        if (sendItem != null) {
            sendItem.setEnabled(enabled);
        }
    }

    @Override
    public boolean canNotifyAll() {
        // Notifying all targets is allowed only for the admin role, as the presenter reports it.
        return presenter.hasAdminRole();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.send_notification_title));
            setHasOptionsMenu(true);

            presenter = new NotificationTargetPresenter(this, ((MainActivity) getActivity()).getAppFacade());
            presenter.start();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The matcher is called when the suggestions are filtered, and it needs presenter to be
        // set by then.
        targetAdapter = new TargetPickerAdapter(getContext(), new TargetPickerAdapter.TargetMatcher() {
            @Override
            public boolean matches(NotificationTargets.Entry entry, String query) {
                return presenter.matchesItem(entry, query);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.send_notification, menu);

        sendItem = menu.findItem(R.id.action_send);
        // The send item starts disabled; only setSendEnabled turns it on.
        sendItem.setEnabled(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_notification, container, false);

        targetInput = view.findViewById(R.id.send_notification_target_input);
        targetInput.setAdapter(this.targetAdapter);

        // Every text change, including chips being formed or removed, resends the full target list
        // to the presenter.
        targetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSelectedTargets();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        messageInput = view.findViewById(R.id.send_notification_edit_message);
        messageInput.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                presenter.setMessage(text);
            }
        });

        View btnAdd = view.findViewById(R.id.send_notification_btn_add_target);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTargetPicker();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.unregister();
        // No answer reaches this view any more, so the progress dialog closes with it.
        hideProgress();
        super.onDestroyView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_send == item.getItemId()) {
            // The keyboard is hidden before submitting, so it doesn't cover the progress dialog or
            // the toast that follows.
            KeyboardUtils.hideKeyboard(messageInput);
            presenter.submitNotification();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the screen stops being in the foreground.
        KeyboardUtils.hideKeyboard(messageInput);
        super.onPause();
    }
}
