/*
 * Lets the user send a dispatch request made of a typed message and the device's last known
 * location, with a map on screen. onViewCreated adds a map as a child fragment. onMapReady stores
 * it and asks for fine location permission through PermissionRequester, which was given
 * requestLocation as its callback. That callback turns on the map's my-location layer and passes
 * the last location's coordinates to the presenter. The presenter is created and started in
 * onActivityCreated, receives every message edit, and drives the progress dialog, send button and
 * result dialogs. Dismissing the success dialog closes the screen.
 */
package com.soltevex.teamleader.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.KeyboardUtils;
import com.soltevex.teamleader.ui.pager.OnTextChangedListener;

public class SendDispatchRequestFragment extends Fragment implements OnMapReadyCallback, SendDispatchRequestPresenter.SendDispatchView {

    private SendDispatchRequestPresenter presenter;

    private GoogleMap map;

    private FusedLocationProviderClient locationClient;

    private ProgressDialog progressDialog;

    private PermissionRequester permissions;

    private Button sendButton;

    private TextView disclaimerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //noinspection Convert2MethodRef
        permissions = new PermissionRequester(this, Manifest.permission.ACCESS_FINE_LOCATION,
                () -> requestLocation());
        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        map.setMyLocationEnabled(true);
        if (getActivity() == null) {
            return;
        }
        // getLastLocation can succeed with a null location, which onLocationReceived ignores.
        // Passing the activity ties the listener to that activity's lifecycle.
        locationClient.getLastLocation().addOnSuccessListener(getActivity(), (Location location) -> onLocationReceived(location));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle args) {

        View layout = inflater.inflate(R.layout.fragment_send_dispatch_request, container, false);

        final EditText messageView = layout.findViewById(R.id.send_dispatch_request_edit_message);
        // Each edit replaces the place name in the presenter, so the latest text is what gets
        // sent.
        messageView.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(final String text) {
                presenter.setMessage(text);
            }
        });

        disclaimerView = layout.findViewById(R.id.send_dispatch_request_disclaimer);

        sendButton = layout.findViewById(R.id.send_dispatch_request_btn_send);
        sendButton.setOnClickListener(view -> onSendClicked(messageView, view));
        return layout;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Every result is forwarded, and the requester itself decides whether it concerns its
        // permission.
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onSendClicked(EditText messageView, View button) {

        KeyboardUtils.hideKeyboard(messageView);
        presenter.sendRequest();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // replace, rather than add, keeps a recreated view from stacking a second map in the
        // container.
        final SupportMapFragment map = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.send_dispatch_request_map_container, map).commit();
        map.getMapAsync(this);
    }

    private void onLocationReceived(final Location location) {
        // With no known location the presenter keeps whatever coordinates it already had.
        if (location != null) {
            presenter.setCoordinates(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        // A null context means the fragment detached before the map arrived, so the map is not
        // stored and no permission is requested.
        if (getContext() == null) {
            return;
        }
        this.map = map;

        permissions.ensurePermission();
        refreshMapIfReady();
    }

    private void refreshMapIfReady() {
        if (map == null) {
            return;
        }
        refreshMap();
    }


    private void refreshMap() {

        map.b();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle bundle) {
        super.onActivityCreated(bundle);

        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.send_dispatch_request_title));
        // The presenter is created only here. The text listener and send button reach it through
        // the field when the user acts.
        presenter = new SendDispatchRequestPresenter(this, ((MainActivity) getActivity()).getAppFacade());
        presenter.start();
        // buildDisclaimer runs its config query synchronously on this thread.
        disclaimerView.setText(presenter.buildDisclaimer(getResources()));
    }

    /**
     * The presenter is unregistered before the view goes so no broadcast reaches a torn-down view,
     * and the progress dialog, which only that broadcast would close, is closed with it.
     */
    @Override
    public void onDestroyView() {
        presenter.unregister();
        hideProgress();
        super.onDestroyView();
    }

    /**
     * Confirming or cancelling dismisses the dialog, and only its dismiss listener closes the
     * screen, so the screen closes once.
     */
    @Override
    public void showSendSuccess() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.send_dispatch_request_dialog_success_title)
                .setMessage(R.string.send_dispatch_request_dialog_success_message)
                .setPositiveButton(R.string.action_ok, null)
                .setOnDismissListener(dialog -> onSuccessDismissed(dialog))
                .show();
    }

    @Override
    public void showSendError(final String message) {
        // The server's message is preferred, and null or empty falls back to the stored text. This
        // dialog leaves the screen open, and the presenter has already re-enabled send for a
        // retry.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.send_dispatch_request_dialog_error_title)
                .setMessage(TextUtils.isEmpty(message) ? getString(
                        R.string.send_dispatch_request_dialog_error_message) : message)
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    private void onSuccessConfirmed(final DialogInterface dialog, final int which) {
        closeScreen();
    }

    protected void showProgress(final String message) {

        // Any earlier dialog is dismissed before the field is replaced, so no dialog is left
        // showing without a reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_AlertDialog);
        progressDialog.setMessage(message);
        // Not cancelable, so only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    public void hideProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress() {
        showProgress(getString(R.string.send_dispatch_request_progress));
    }

    @Override
    public void setSendEnabled(final boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    /**
     * Goes through the host's facade, so the cast assumes a MainActivity host.
     */
    private void closeScreen() {

        ((MainActivity) getActivity()).getAppFacade().dismissScreen();
    }

    private void onSuccessDismissed(final DialogInterface dialog) {
        closeScreen();
    }

    private void onSuccessCancelled(final DialogInterface dialog) {
        closeScreen();
    }
}
