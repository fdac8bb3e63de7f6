/*
 * Shows one contact's details and the ways to reach them, with a presenter filling the screen
 * through the ContactDetailView callbacks. The contact id goes into the argument bundle in
 * newInstance and is read back in onActivityCreated, where the presenter is built and told to
 * reload. onCreateView has to run first: it binds every view and hides each phone, SMS and
 * WhatsApp button with its divider, so each show call reveals only its own pair. Button clicks and
 * the edit menu item go to the presenter, and onPrepareOptionsMenu sets the edit item's visibility
 * from whether the contact is the user's own.
 */
package com.soltevex.teamleader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.IntentLauncher;

public class ContactDetailFragment extends Fragment implements ContactDetailPresenter.ContactDetailView {
    private TextView nameView;
    private TextView titleView;
    private TextView disciplinesView;

    /**
     * Actions for the primary number; each has a matching divider and starts hidden.
     */
    private Button phoneButton;
    private Button smsButton;
    private Button whatsappButton;

    /**
     * The same actions for the alternative number, revealed through the showAlt callbacks.
     */
    private Button phoneAltButton;
    private Button smsAltButton;
    private Button whatsappAltButton;

    private Button emailButton;
    private View phoneDivider;
    private View smsDivider;
    private View whatsappDivider;
    private View phoneAltDivider;
    private View smsAltDivider;
    private View whatsappAltDivider;

    /**
     * Null until onActivityCreated, yet the click listeners and onPrepareOptionsMenu dereference
     * it.
     */
    private ContactDetailPresenter presenter;

    /**
     * Null until onCreateOptionsMenu has run, which is why setEditVisible checks it before use.
     */
    private MenuItem editMenuItem;

    public ContactDetailFragment() {
        super();
    }

    /**
     * The id is stored under "contact_id", the key onActivityCreated reads. Because it sits in the
     * fragment arguments, the platform restores it when it recreates the fragment.
     */
    public static ContactDetailFragment newInstance(long contactId) {
        ContactDetailFragment cdf = new ContactDetailFragment();
        Bundle args = new Bundle();
        args.putLong("contact_id", contactId);
        cdf.setArguments(args);

        return cdf;
    }

    /**
     * Fills the resource template with the number, then makes both the button and its divider
     * visible, undoing the GONE set in onCreateView. The other show methods follow the same
     * pattern with their own template.
     */
    @Override
    public void showSms(String value) {
        smsButton.setText(getString(R.string.contact_detail_sms, value));
        smsButton.setVisibility(View.VISIBLE);
        smsDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAltSms(String value) {
        smsAltButton.setText(getString(R.string.contact_detail_sms_alt, value));
        smsAltButton.setVisibility(View.VISIBLE);
        smsAltDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the menu is not built yet; the next onPrepareOptionsMenu sets the state
     * anyway.
     */
    public void setEditVisible(boolean visible) {
        if (editMenuItem != null) {
            editMenuItem.setVisible(visible);
        }
    }

    @Override
    public void showAltCall(String value) {
        phoneAltButton.setText(getString(R.string.contact_detail_phone_alt, value));
        phoneAltButton.setVisibility(View.VISIBLE);
        phoneAltDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEdit() {
        setEditVisible(true);
    }

    @Override
    public void setDisciplines(String value) {
        disciplinesView.setText(value);
    }

    @Override
    public void setName(String value) {
        nameView.setText(value);
    }

    @Override
    public void showCall(String value) {
        phoneButton.setText(getString(R.string.contact_detail_phone, value));
        phoneButton.setVisibility(View.VISIBLE);
        phoneDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEdit() {
        setEditVisible(false);
    }

    /**
     * Runs after onCreateView, so the presenter's reload can write into views that are already
     * bound. Both casts assume the host is MainActivity and throw ClassCastException otherwise.
     */
    @Override
    public void onActivityCreated(Bundle savedActivityState) {
        super.onActivityCreated(savedActivityState);
        // Without this call the platform does not invoke this fragment's onCreateOptionsMenu or
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true);


        ((MainActivity) getActivity()).setToolbarTitle("");

        Bundle args = getArguments();
        // A missing key yields 0L from Bundle.getLong, and that id is passed to the presenter
        // unchecked.
        long contactId = args.getLong("contact_id");

        presenter = new ContactDetailPresenter(contactId, this, ((MainActivity) getActivity()).getAppFacade(),
                new IntentLauncher(getActivity()));
        presenter.reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_detail, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        nameView = root.findViewById(R.id.contact_detail_name);
        // Marks the name as a heading so screen readers can jump straight to it.
        ViewCompat.setAccessibilityHeading(nameView, true);
        titleView = root.findViewById(R.id.contact_detail_title);
        disciplinesView = root.findViewById(R.id.contact_detail_disciplines);
        phoneButton = root.findViewById(R.id.contact_detail_btn_phone);
        smsButton = root.findViewById(R.id.contact_detail_btn_sms);
        whatsappButton = root.findViewById(R.id.contact_detail_btn_whatsapp);
        phoneAltButton = root.findViewById(R.id.contact_detail_btn_phone_alt);
        smsAltButton = root.findViewById(R.id.contact_detail_btn_sms_alt);
        whatsappAltButton = root.findViewById(R.id.contact_detail_btn_whatsapp_alt);
        emailButton = root.findViewById(R.id.contact_detail_btn_email);
        phoneDivider = root.findViewById(R.id.contact_detail_divider_phone);
        smsDivider = root.findViewById(R.id.contact_detail_divider_sms);
        whatsappDivider = root.findViewById(R.id.contact_detail_divider_whatsapp);
        phoneAltDivider = root.findViewById(R.id.contact_detail_divider_phone_alt);
        smsAltDivider = root.findViewById(R.id.contact_detail_divider_sms_alt);
        whatsappAltDivider = root.findViewById(R.id.contact_detail_divider_whatsapp_alt);

        // Each button only forwards to the matching presenter method, which takes no arguments, so
        // the presenter picks the number or address to use.
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.callPhone();
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.messagePhone();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.whatsAppPhone();
            }
        });

        phoneAltButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.callAltPhone();
            }
        });

        smsAltButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.messageAltPhone();
            }
        });

        whatsappAltButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.whatsAppAltPhone();
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.emailContact();
            }
        });

        // The add-to-phone button is not kept in a field and is never hidden, unlike the channel
        // buttons.
        root.findViewById(R.id.contact_detail_btn_add_to_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addToPhone();
            }
        });

        // Every channel button and divider starts hidden, so only those the presenter shows
        // appear. The name, title, disciplines and email views keep the visibility set in the
        // layout.
        phoneButton.setVisibility(View.GONE);
        smsButton.setVisibility(View.GONE);
        whatsappButton.setVisibility(View.GONE);
        phoneAltButton.setVisibility(View.GONE);
        smsAltButton.setVisibility(View.GONE);
        whatsappAltButton.setVisibility(View.GONE);

        phoneDivider.setVisibility(View.GONE);
        smsDivider.setVisibility(View.GONE);
        whatsappDivider.setVisibility(View.GONE);
        phoneAltDivider.setVisibility(View.GONE);
        smsAltDivider.setVisibility(View.GONE);
        whatsappAltDivider.setVisibility(View.GONE);

        return root;


    }

    /**
     * Consumes the edit item by asking the presenter to open editing; any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_edit == item.getItemId()) {
            presenter.editContact();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each menu preparation recomputes visibility from isOwnContact, replacing whatever showEdit
     * or hideEdit set. It needs the presenter built in onActivityCreated.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setEditVisible(presenter.isOwnContact());
    }

    @Override
    public void showWhatsApp(String value) {
        whatsappButton.setText(getString(R.string.contact_detail_whatsapp, value));
        whatsappButton.setVisibility(View.VISIBLE);
        whatsappDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String value) {
        titleView.setText(value);
    }

    /**
     * Unlike the other channels, the address is shown as is, without a string template, and the
     * button's visibility is left unchanged.
     */
    @Override
    public void setEmail(String value) {
        emailButton.setText(value);
    }

    @Override
    public void showAltWhatsApp(String value) {
        whatsappAltButton.setText(getString(R.string.contact_detail_whatsapp_alt, value));
        whatsappAltButton.setVisibility(View.VISIBLE);
        whatsappAltDivider.setVisibility(View.VISIBLE);
    }
}
