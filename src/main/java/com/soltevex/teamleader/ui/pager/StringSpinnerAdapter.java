/*
 * Starts empty; items are added later, shown with simple_spinner_item when closed and
 * simple_spinner_dropdown_item when open.
 */
package com.soltevex.teamleader.ui.pager;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter for plain strings, using the platform's spinner layouts.
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

    public StringSpinnerAdapter(final Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
