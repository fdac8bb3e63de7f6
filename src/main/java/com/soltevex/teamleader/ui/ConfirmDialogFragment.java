/*
 * Shows an alert dialog with a configurable title, message and buttons, and passes button clicks
 * to a listener. The nested builder holds the four texts and is parcelled into the fragment's
 * arguments by toFragment. onCreate reads it back, so the dialog keeps its content when the
 * fragment is recreated. onCreateDialog asks the builder for the AlertDialog and wires both
 * buttons to the listener that onAttach found and onDetach clears.
 */
package com.soltevex.teamleader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Both callbacks receive the fragment instance that raised the click, so one listener can
     * serve several confirm dialogs.
     */
    public interface ConfirmListener {
        void onPositiveClick(ConfirmDialogFragment dialog);

        void onNegativeClick(ConfirmDialogFragment dialog);
    }

    /**
     * Stays null when neither the parent fragment nor the activity implements ConfirmListener;
     * clicks are then dropped, and the dialog only closes.
     */
    private ConfirmListener listener;

    /**
     * Restored from the arguments in onCreate; onCreateDialog dereferences it without a check.
     */
    private ConfirmDialogBuilder builder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // retrieve listener from parent fragment, or fallback to activity
        Fragment parent = getParentFragment();
        // The parent fragment is tried before the activity, so a dialog shown through
        // getChildFragmentManager reports to that fragment when it implements the interface.
        if(parent != null && parent instanceof ConfirmListener) {
            listener = (ConfirmListener) parent;
        }
        else if(activity instanceof ConfirmListener) {
            listener = (ConfirmListener) activity;
        }
    }

    /**
     * Parcelable so that it can live in the fragment's argument Bundle; the four strings are its
     * whole state.
     */
    public static class ConfirmDialogBuilder implements Parcelable {
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;

        public ConfirmDialogBuilder() {
        }

        public static final Parcelable.Creator<ConfirmDialogBuilder> CREATOR = new Parcelable.Creator<ConfirmDialogBuilder>() {
            @Override
            public ConfirmDialogBuilder createFromParcel(Parcel src) {
                return new ConfirmDialogBuilder(src);
            }

            @Override
            public ConfirmDialogBuilder[] newArray(int size) {
                return new ConfirmDialogBuilder[size];
            }
        };

        /**
         * Reads the strings in the order writeToParcel writes them: title, message, positive text,
         * negative text. If the two orders differ, the texts land in the wrong fields.
         */
        public ConfirmDialogBuilder(Parcel src) {
            title = src.readString();
            message = src.readString();
            positiveText = src.readString();
            negativeText = src.readString();
        }

        public ConfirmDialogFragment toFragment() {
            final ConfirmDialogFragment fragment = new ConfirmDialogFragment();
            final Bundle bundle = new Bundle();

            // The key is Class.toString(), which is "class " followed by the full class name;
            // onCreate must read with the same expression.
            bundle.putParcelable(ConfirmDialogBuilder.class.toString(), this);

            fragment.setArguments(bundle);
            return fragment;
        }

        public void show(FragmentManager manager, String tag) {
            // Builds a new fragment on each call, so calling show twice adds two dialogs.
            toFragment().show(manager, tag);
        }

        /**
         * A part is added only when its text is non-empty, so null or "" leaves out that title,
         * message or button. For example, setting only the positive text gives a dialog with a
         * single button.
         */
        public AlertDialog createDialog(Context context, DialogInterface.OnClickListener onPositiveClick, DialogInterface.OnClickListener onNegativeClick) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }

            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText, onPositiveClick);
            }

            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText, onNegativeClick);
            }

            return builder.create();
        }

        public ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ConfirmDialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public ConfirmDialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(message);
            dest.writeString(positiveText);
            dest.writeString(negativeText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null for a fragment made with new instead of toFragment, and this line
        // then throws a NullPointerException. A Bundle without this key fails the check below
        // instead.
        builder = getArguments().getParcelable(ConfirmDialogBuilder.class.toString());
        if(builder == null) {
            throw new IllegalStateException("builder is missing");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each click handler reads the listener field when the click happens, not when the dialog
        // is built, so it sees a listener cleared by onDetach.
        return builder.createDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveClick(ConfirmDialogFragment.this);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeClick(ConfirmDialogFragment.this);
                        }
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding its old parent or activity
        // and from calling into it.
        this.listener = null;
    }
}
