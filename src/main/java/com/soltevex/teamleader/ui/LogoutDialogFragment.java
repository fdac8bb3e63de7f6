/*
 * Asks the user to confirm logging out and runs the logout through a LogoutController only when
 * the positive button is pressed.
 */
package com.soltevex.teamleader.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soltevex.pocketteam.R;

public class LogoutDialogFragment extends DialogFragment {

    private LogoutController logoutController;

    public LogoutDialogFragment() {
        super();
    }

    private void logout() {
        logoutController.logout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here from the host's app facade; the cast throws ClassCastException unless the
        // host is MainActivity.
        logoutController = new LogoutController(((MainActivity) getActivity()).getAppFacade());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder's show() both creates and displays the dialog, and that same instance is
        // returned to the DialogFragment.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.logout_dialog_title)
                .setMessage(R.string.logout_dialog_msg)
                .setPositiveButton(R.string.logout_dialog_btn_logout,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming cancels the sync and broadcasts the logout through
                                // the controller.
                                logout();
                            }
                        })
                .setNegativeButton(R.string.logout_dialog_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel only closes the dialog, so no logout happens.
                                dialogInterface.dismiss();
                            }
                        })
                .show();
        return dialog;
    }
}
