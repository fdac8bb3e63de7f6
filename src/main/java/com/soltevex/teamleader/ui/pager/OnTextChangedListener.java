/*
 * Adapts TextWatcher to one callback: the before and during notifications are ignored, and
 * afterTextChanged passes the final contents as a String to the abstract onTextChanged(String).
 */
package com.soltevex.teamleader.ui.pager;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher that reports only the new text, once per change.
 */
public abstract class OnTextChangedListener implements TextWatcher {

    /**
     * @param text the whole text after the change.
     */
    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // do nothing.
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // do nothing.
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // The String copy is a snapshot, so later edits to the Editable don't change what the
        // subclass received.
        onTextChanged(s.toString());
    }
}
