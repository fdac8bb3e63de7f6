/*
 * Hosts the contact edit form and acts as the ContactEditPresenter's view. onCreateView finds the
 * five text fields, and onViewCreated builds the presenter and attaches it, which starts loading
 * the contact that comes back through showContact. The toolbar save item copies the fields into a
 * ContactForm and passes it to the presenter only if it validates. A non-cancelable progress
 * dialog covers the save until the presenter's result listener hides it, and onDestroyView
 * detaches the presenter and dismisses the dialog.
 */
package com.soltevex.teamleader.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.KeyboardUtils;

public class ContactEditFragment extends Fragment implements ContactEditPresenter.ContactEditView {

    /**
     * Created in onViewCreated, and only when the fragment is attached to an activity.
     */
    private ContactEditPresenter presenter;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText titleEdit;
    private EditText phoneAltEdit;
    private EditText phoneEdit;
    /**
     * Holds at most one dialog; showProgress replaces it each time, and it is never reset to null.
     */
    private ProgressDialog progressDialog;

    /**
     * Stores the id under "contact_id"; onViewCreated reads it back and falls back to 0 when there
     * are no arguments.
     */
    public static ContactEditFragment newInstance(long contactId) {
        ContactEditFragment fragment = new ContactEditFragment();
        Bundle arguments = new Bundle();

        arguments.putLong("contact_id", contactId);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Takes a fresh snapshot of every field on each save, so the form always reflects what is on
     * screen at that moment.
     */
    private void saveContact() {
        KeyboardUtils.hideKeyboard(firstNameEdit);

        ContactEditPresenter.ContactForm form = new ContactEditPresenter.ContactForm();

        form.firstName = firstNameEdit.getText().toString();
        form.lastName = lastNameEdit.getText().toString();
        form.title = titleEdit.getText().toString();
        form.phone = phoneEdit.getText().toString();
        form.phoneAlt = phoneAltEdit.getText().toString();

        // A form with an empty first or last name shows a toast and sends nothing to the service.
        if (presenter.isValid(form)) {
            presenter.save(form);
        } else {
            showToast(R.string.contact_edit_error_invalid_contact);
        }
    }

    private void showToast(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideProgress() {
        // The null check covers calls before any save has shown a dialog, such as from
        // onDestroyView.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress() {
        // Dismisses any earlier dialog first, so a repeated save does not leave an old dialog on
        // screen with no reference to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_AlertDialog);
        progressDialog.setMessage(getString(R.string.contact_edit_progress));
        // Back presses cannot close the dialog; only hideProgress does, from the presenter's
        // result listener or from onDestroyView.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showNetworkError() {
        showToast(R.string.network_error);
    }

    @Override
    public void showEditFailure() {
        showToast(R.string.contact_edit_failure);
    }

    @Override
    public void showEditSuccess() {
        showToast(R.string.contact_edit_success);
    }

    @Override
    public void showContact(ContactEditPresenter.ContactForm form) {
        firstNameEdit.setText(form.firstName);
        lastNameEdit.setText(form.lastName);
        titleEdit.setText(form.title);
        phoneEdit.setText(form.phone);
        phoneAltEdit.setText(form.phoneAlt);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        setHasOptionsMenu(true);

        // The cast requires the host activity to be a MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.contact_edit_title));
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu optionsMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_edit, optionsMenu);
        super.onCreateOptionsMenu(optionsMenu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle state) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_contact_edit, container, false);

        firstNameEdit = view.findViewById(R.id.contact_edit_first_edit);
        lastNameEdit = view.findViewById(R.id.contact_edit_last_edit);
        titleEdit = view.findViewById(R.id.contact_edit_title_edit);
        phoneEdit = view.findViewById(R.id.contact_edit_phone_edit);
        phoneAltEdit = view.findViewById(R.id.contact_edit_phone_alt_edit);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the update listener before the views go away, so a late broadcast does not
        // touch them. The save dialog that listener would have hidden is dismissed here.
        presenter.detach();
        hideProgress();

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the save item; other items go to the default handling.
        if (R.id.action_save == item.getItemId()) {
            saveContact();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Hides the keyboard when the screen loses focus, for example on navigation away.
        KeyboardUtils.hideKeyboard(firstNameEdit);

        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long contactId = 0;

        if (getArguments() != null) {
            contactId = getArguments().getLong("contact_id");
        }

        if (getActivity() != null) {
            // The presenter needs the app facade, which only MainActivity supplies.
            presenter = new ContactEditPresenter(contactId, this,
                    ((MainActivity) getActivity()).getAppFacade());
            presenter.attach();
        }
    }
}
