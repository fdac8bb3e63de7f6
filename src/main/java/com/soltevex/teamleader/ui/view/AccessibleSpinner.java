package com.soltevex.teamleader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Accessible spinner.
 */
public class AccessibleSpinner extends AppCompatSpinner {

    public AccessibleSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only accessibility focus events are initialized; all other
     * event types are left uninitialized.
     */
    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        // Any other event type, such as a selection change, is sent without the fields the
        // superclass would fill in.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            super.onInitializeAccessibilityEvent(event);
        }
    }
}
