package com.soltevex.teamleader.ui.pager;

import android.widget.AdapterView;

/**
 * Item selection listener.
 */
public abstract class ItemSelectionListener implements AdapterView.OnItemSelectedListener {

    /**
     * @param parent parent.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // do nothing.
    }
}
