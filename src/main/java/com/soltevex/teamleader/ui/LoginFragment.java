/*
 * Runs the login screen as the LoginView of an AuthPresenter. It forwards login and password-reset
 * requests to the presenter and applies the form, progress and error state the presenter asks for.
 * The presenter is created and authenticate is called once the activity exists, and the presenter
 * is detached when the view is destroyed. Errors appear as a one-button ConfirmDialogFragment in
 * the child fragment manager. This fragment does not implement ConfirmListener, so pressing OK
 * only closes the dialog.
 */
package com.soltevex.teamleader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.api.AccountManager;
import com.soltevex.teamleader.helper.KeyboardUtils;

import java.util.Locale;

public class LoginFragment extends Fragment implements AuthPresenter.LoginView {
    private View progressView;
    private View formView;
    private AuthPresenter presenter;
    private EditText emailField;
    private EditText passwordField;

    @Override
    public void showAuthError() {
        // Guards against showing a dialog when the fragment has no activity or the activity is
        // finishing.
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showErrorDialog(getString(R.string.network_error));
    }

    @Override
    public void showAuthMessage(String message) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showErrorDialog(message);
    }

    @Override
    public void setFormVisible(boolean visible) {
        formView.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() != null) {
            KeyboardUtils.setAdjustResizeMode(getActivity());
            // The cast requires the host to be MainActivity; any other host throws a
            // ClassCastException here. authenticate then runs at once, before any user input.
            presenter = new AuthPresenter(this, ((MainActivity) getActivity()).getAppFacade());
            presenter.authenticate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onActivityCreated having assigned the presenter, which it does only when
        // getActivity() returned non-null.
        presenter.detach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);

        View logo = root.findViewById(R.id.login_logo);
        // The logo is announced as a heading built from two strings joined by one space.
        logo.setContentDescription(String.format(Locale.US, "%s %s", getString(R.string.app_name), getString(R.string.login_title)));
        ViewCompat.setAccessibilityHeading(logo, true);

        progressView = root.findViewById(R.id.login_progress);
        formView = root.findViewById(R.id.login_form);

        emailField = root.findViewById(R.id.login_edit_email);
        passwordField = root.findViewById(R.id.login_edit_password);
        // The keyboard's submit action on the password field and the login button both end in
        // submitLogin.
        KeyboardUtils.setOnEditorSubmitListener(passwordField, text -> onPasswordDone(text));
        root.findViewById(R.id.login_btn_login).setOnClickListener(view -> onLoginClicked(view));
        root.findViewById(R.id.login_btn_password_reset).setOnClickListener(view -> onPasswordResetClicked(view));

        return root;
    }

    private void onPasswordDone(EditText view) {
        submitLogin();
    }

    private void onLoginClicked(View view) {
        submitLogin();
    }

    private void onPasswordResetClicked(View view) {
        sendPasswordReset();
    }

    private void sendPasswordReset() {
        KeyboardUtils.hideKeyboard(emailField);
        String title = getString(R.string.password_reset_title);
        // The reset page is opened through the presenter with its title rather than from this
        // fragment.
        String url = AccountManager.getPasswordResetUrl(getResources());

        presenter.openWebContent(title, url);
    }

    private void submitLogin() {
        // The fields are read as plain strings, so empty fields arrive as "" and not null; no
        // validation happens here.
        KeyboardUtils.hideKeyboard(emailField);

        String email = emailField.getText().toString();
        String pass = passwordField.getText().toString();

        presenter.login(email, pass);
    }

    private void showErrorDialog(String message) {
        ConfirmDialogFragment.ConfirmDialogBuilder builder = new ConfirmDialogFragment.ConfirmDialogBuilder();

        final String title = getString(R.string.login_error_title);
        final String positiveText = getString(R.string.login_error_btn_ok);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveText(positiveText);

        // A new dialog fragment is added under the tag "error" for each error shown.
        builder.show(getChildFragmentManager(), "error");
    }
}
