/*
 * Shows the current team's contacts with a discipline filter spinner and a toolbar search, and
 * lets the user turn contact sync on or off. The fragment is a passive view: spinner choices,
 * search text, row taps and menu actions are forwarded to ContactsPresenter, which loads data
 * asynchronously and calls back showDisciplines and showContacts to fill the two adapters. The
 * adapters are created in onCreate and bound in onCreateView. The presenter is created and
 * registered in onViewCreated and unregistered in onDestroyView. The menu items are captured in
 * onCreateOptionsMenu and must exist before onPrepareOptionsMenu and updateSyncMenu touch them.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.ContactsUtils;
import com.soltevex.teamleader.helper.IntentLauncher;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Discipline;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment implements ContactsPresenter.ContactsView, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    /**
     * Created in onViewCreated only when an activity is attached, so it is null before that point.
     */
    private ContactsPresenter presenter;
    /**
     * Lives for the fragment instance, not the view, so it outlives a view rebuild and keeps its
     * last list.
     */
    private ContactAdapter contactAdapter;
    private DisciplineAdapter disciplineAdapter;
    private Spinner disciplineSpinner;
    /**
     * The three menu items are assigned in onCreateOptionsMenu and read by onPrepareOptionsMenu,
     * setupSearchView and updateSyncMenu.
     */
    private MenuItem searchItem;
    private MenuItem syncEnableItem;
    private MenuItem syncDisableItem;

    /**
     * Runs from onPrepareOptionsMenu, so the listeners are attached again each time the menu is
     * prepared.
     */
    private void setupSearchView() {
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.contact_list_search_hint));

            // Collapsing the search action sends a null query. The presenter treats null like an
            // empty string (TextUtils.isEmpty), so the unfiltered list and the game contacts come
            // back.
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    onQueryTextChange(null);
                    return true;
                }
            });
        }
    }

    private void callPhone(String phoneNumber) {
        IntentLauncher launcher = new IntentLauncher(getActivity());
        launcher.dialNumber(phoneNumber);
    }

    private void disableContactSync() {
        presenter.disableSync();
        updateSyncMenu();
    }

    private void enableContactSync() {
        // Request code 100 is the same code matched in onRequestPermissionsResult. When this
        // returns false, sync is enabled there instead, once a granted result arrives.
        boolean enabled = ContactsUtils.requestWritePermission(this, 100);
        if (enabled) {
            // permission granted; continue
            presenter.enableSync();
            updateSyncMenu();
        }
    }

    /**
     * Maps a spinner position to the presenter's discipline filter by comparing labels, not
     * positions. For example, with the items [All, A, B], position 0 gives null (no filter) and
     * position 2 gives "B".
     */
    private void onDisciplineSelected(int position) {
        String item = disciplineAdapter.getItem(position);

        String value = null;
        if (item != null && !item.equals(getString(R.string.contact_list_disciplines_all))) {
            value = item;
        }

        presenter.setDiscipline(value);
    }

    /**
     * Both confirm handlers have the DialogInterface.OnClickListener shape, so they can be passed
     * as method references to the dialog buttons.
     */
    private void onDisableConfirmed(DialogInterface dialog, int which) {
        disableContactSync();
    }

    private void onEnableConfirmed(DialogInterface dialog, int which) {
        enableContactSync();
    }

    /**
     * The dialog built in showImportantDialog lists a single item, the phone line, so index 0 is
     * the only choice that dials.
     */
    private void onPhoneItemClicked(ContactsPresenter.ContactItem item, DialogInterface dialog, int which) {
        Contact contact = item.contact;
        if (which == 0) {
            callPhone(contact.phone);
        }
    }

    /**
     * Asks for confirmation before turning sync off. Nothing is shown if the fragment has no
     * context. The cancel button has no listener, so it only closes the dialog.
     */
    private void showDisableSyncDialog() {
        Context context = getContext();
        if (context != null) {
            new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
                    .setTitle(R.string.contact_list_dialog_sync_contacts_disable_title)
                    .setMessage(getString(R.string.contact_list_dialog_sync_contacts_disable_message, getString(R.string.app_name)))
                    .setPositiveButton(R.string.contact_list_dialog_sync_contacts_disable_btn_remove, this::onDisableConfirmed)
                    .setNegativeButton(R.string.contact_list_dialog_sync_contacts_disable_btn_cancel, null)
                    .show();
        }
    }

    /**
     * Confirming leads through onEnableConfirmed to enableContactSync, which may first ask for the
     * write permission.
     */
    private void showEnableSyncDialog() {
        Context context = getContext();
        if (context != null) {
            new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
                    .setTitle(R.string.contact_list_dialog_sync_contacts_enable_title)
                    .setMessage(getString(R.string.contact_list_dialog_sync_contacts_enable_message, getString(R.string.app_name)))
                    .setPositiveButton(R.string.contact_list_dialog_sync_contacts_enable_btn_enable, this::onEnableConfirmed)
                    .setNegativeButton(R.string.contact_list_dialog_sync_contacts_enable_btn_cancel, null)
                    .show();
        }
    }

    /**
     * Used for rows whose contact has no positive contactId, which have no detail screen. The
     * dialog shows the entry's title, a warning icon and its phone number as one tappable item.
     */
    private void showImportantDialog(final ContactsPresenter.ContactItem item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(item.title)
                    .setItems(new CharSequence[]{
                            getString(R.string.contact_list_dialog_important_phone, item.contact.phone)
                    }, (dialog, which) -> onPhoneItemClicked(item, dialog, which))
                    .setNegativeButton(R.string.contact_list_dialog_important_btn_dismiss, null)
                    .show();
        }
    }

    /**
     * Keeps exactly one of the two sync items visible and enabled. For example, when sync is on,
     * only the disable item shows. Needs both the presenter and the menu items to be set.
     */
    private void updateSyncMenu() {
        boolean syncEnabled = presenter.isSyncEnabled();

        syncEnableItem.setVisible(!syncEnabled).setEnabled(!syncEnabled);
        syncDisableItem.setVisible(syncEnabled).setEnabled(syncEnabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opts the fragment into the options menu, so that onCreateOptionsMenu and
        // onPrepareOptionsMenu are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();

        // The adapters must exist before onCreateView binds them to the spinner and the list.
        contactAdapter = new ContactAdapter(activity);
        disciplineAdapter = new DisciplineAdapter(activity);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_list, menu);

        // Looks up the three items declared in R.menu.contact_list and stores them for later use
        // in onPrepareOptionsMenu.
        searchItem = menu.findItem(R.id.action_search);
        syncEnableItem = menu.findItem(R.id.action_sync_contacts_enable);
        syncDisableItem = menu.findItem(R.id.action_sync_contacts_disable);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);

        disciplineSpinner = view.findViewById(R.id.contact_list_spinner_discipline);
        disciplineSpinner.setAdapter(disciplineAdapter);

        ListView contactList = view.findViewById(R.id.contact_list_list);
        contactList.setAdapter(contactAdapter);
        // Row taps go to onItemClick, which picks between the detail screen and the phone dialog.
        contactList.setOnItemClickListener(this);

        return view;
    }

    /**
     * Called from the presenter's async query callback, so it does nothing once the activity is
     * gone or finishing.
     */
    @Override
    public void showContacts(List<ContactsPresenter.ContactItem> items) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            contactAdapter.setItems(items);
        }
    }

    @Override
    public void showDisciplines(List<Discipline> disciplines) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Detaching the listener first keeps clear() and addAll() from firing
            // onDisciplineSelected with in-between positions.
            disciplineSpinner.setOnItemSelectedListener(null);
            disciplineAdapter.clear();

            List<String> values = new ArrayList<>();
            // The "all" label always sits at index 0, ahead of the discipline names. For example,
            // disciplines A and B give [All, A, B].
            values.add(getString(R.string.contact_list_disciplines_all));

            for (Discipline discipline : disciplines) {
                values.add(discipline.name);
            }

            disciplineAdapter.addAll(values);

            // re-apply the current selection while no listener is attached
            int selection = disciplineSpinner.getSelectedItemPosition();
            disciplineSpinner.setSelection(selection);

            // Attached only after the list is refilled, so later taps reach the presenter.
            disciplineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onDisciplineSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // ignore
                }
            });

            // the listener was not attached for the selection above, so apply it here
            selection = disciplineSpinner.getSelectedItemPosition();
            // Skips the call when nothing is selected, which AdapterView reports as a negative
            // position. setDiscipline ignores a value equal to the current filter, so repeating
            // the same choice starts no new query.
            if (selection >= 0) {
                onDisciplineSelected(selection);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the presenter's broadcast callbacks from reaching a destroyed view. A new
        // presenter is built the next time onViewCreated runs.
        presenter.unregister();

        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItem returns Object, so the cast depends on ContactAdapter holding only ContactItem
        // values.
        ContactsPresenter.ContactItem item = (ContactsPresenter.ContactItem) contactAdapter.getItem(position);
        Contact contact = item.contact;

        // A positive contactId opens the contact's detail screen. Any other value opens the phone
        // dialog.
        if (contact.contactId > 0) {
            presenter.openContact(contact);
        } else {
            showImportantDialog(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The sync items only open a confirmation dialog here. The state changes after the user
        // confirms.
        switch (item.getItemId()) {
            case R.id.action_sync_contacts_enable:
                showEnableSyncDialog();
                break;
            case R.id.action_sync_contacts_disable:
                showDisableSyncDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The search item is forced visible and enabled on every prepare, whatever the menu XML
        // declares.
        searchItem.setVisible(true).setEnabled(true);

        updateSyncMenu();

        setupSearchView();
    }

    /**
     * Every text change starts a new contact query in the presenter. Returning true marks the
     * event as handled.
     */
    @Override
    public boolean onQueryTextChange(final String query) {
        presenter.setSearchQuery(query);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Submitting runs the same filtering as typing.
        return onQueryTextChange(query);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                // Grant handling matches enableContactSync: turn sync on, then refresh the menu
                // items.
                if (ContactsUtils.isPermissionGranted(grantResults)) {
                    presenter.enableSync();
                    updateSyncMenu();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActivity) activity).setToolbarTitle(getString(R.string.contact_list_title));

            // Assumes the host is a MainActivity. register starts a contact sync and a discipline
            // load, which later arrives in showDisciplines.
            presenter = new ContactsPresenter(this, ((MainActivity) activity).getAppFacade());
            presenter.register();
        }
    }


    /**
     * Row adapter over ContactItem values. setItems swaps in the presenter's list and refreshes.
     * The item id is just the position.
     */
    public static class ContactAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private List<ContactsPresenter.ContactItem> items;

        ContactAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates item_contact only when no row is recycled and caches its two TextViews in the
         * tag. Recycled rows reuse that holder.
         */
        public View getView(int position, View view, ViewGroup parent) {
            ContactViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_contact, parent, false);

                holder = new ContactViewHolder();
                holder.nameView = view.findViewById(R.id.item_contact_name);
                holder.titleView = view.findViewById(R.id.item_contact_title);

                view.setTag(holder);
            } else {
                holder = (ContactViewHolder) view.getTag();
            }


            ContactsPresenter.ContactItem item = items.get(position);
            holder.nameView.setText(item.title);
            // An empty or null subtitle hides the second line, so name-only rows shrink.
            if (!TextUtils.isEmpty(item.subtitle)) {
                holder.titleView.setText(item.subtitle);
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setText(null);
                holder.titleView.setVisibility(View.GONE);
            }

            // Both branches set the colour and the icon. A recycled row may still carry the red
            // emergency style from an earlier item.
            if (item.isEmergency) {
                holder.nameView.setTextColor(ContextCompat.getColor(holder.nameView.getContext(), R.color.brandRed));
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);
            } else {
                holder.nameView.setTextColor(Color.BLACK);
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            return view;
        }

        /**
         * Stores the given list as-is and calls notifyDataSetChanged so the ListView redraws from
         * it.
         */
        void setItems(List<ContactsPresenter.ContactItem> items) {
            this.items = items;

            notifyDataSetChanged();
        }

        public static class ContactViewHolder {

            TextView nameView;
            TextView titleView;
        }
    }

    /**
     * String adapter using the platform spinner layouts. showDisciplines fills it with the "all"
     * label followed by the discipline names.
     */
    public static class DisciplineAdapter extends ArrayAdapter<String> {

        DisciplineAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);

            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }
}
