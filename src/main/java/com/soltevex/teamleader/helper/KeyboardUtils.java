/*
 * Wraps three keyboard tasks: setting the window's soft input mode, listening to an EditText's
 * editor actions, and talking to the input method manager. setOnEditorSubmitListener merges the
 * different submit signals a keyboard can send into one callback. hideKeyboard closes the keyboard
 * for the window that the given view is attached to.
 */
package com.soltevex.teamleader.helper;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {

    /**
     * Called when the keyboard's submit key is pressed in a text field.
     */
    public interface OnEditorSubmitListener {
        void onSubmit(EditText editText);
    }

    /**
     * The window is resized above the keyboard rather than panned, so the whole form stays
     * reachable.
     */
    public static void setAdjustResizeMode(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The done, go and send actions, and a hardware Enter key, count as submit.
     */
    public static void setOnEditorSubmitListener(final EditText editText, final OnEditorSubmitListener listener) {
        editText.setOnEditorActionListener((view, actionId, event) -> {
            // A hardware Enter key arrives with a key event instead of one of the action ids; only
            // ACTION_DOWN counts, so one press fires once and not again when the key is released.
            boolean isSubmit = actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN);
            if (isSubmit) {
                listener.onSubmit(editText);
            }
            // Returning true consumes the action so the keyboard doesn't also run its default,
            // such as moving focus; any other action returns false and keeps its default.
            return isSubmit;
        });
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The window token comes from the view; a view that isn't attached to a window has no
            // token, and then no keyboard is hidden.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
