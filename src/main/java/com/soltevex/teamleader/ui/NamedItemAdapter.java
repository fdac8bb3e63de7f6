/*
 * Supplies Discipline items to a spinner using the platform simple spinner layouts. Both the
 * collapsed view and the drop-down rows show each discipline's name field instead of the text
 * ArrayAdapter would take from toString.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltevex.teamleader.model.Discipline;

public class NamedItemAdapter extends ArrayAdapter<Discipline> {


    public NamedItemAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Casts the row to TextView, which holds for the platform simple spinner layouts set in the
     * constructor.
     */
    private void bindText(int position, TextView textView) {

        Discipline namedItem = getItem(position);
        textView.setText(namedItem.name);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row, and only its text is replaced afterwards.
        View result = super.getDropDownView(position, convertView, parent);
        bindText(position, (TextView) result);
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = super.getView(position, convertView, parent);
        bindText(position, (TextView) result);
        return result;
    }
}
