/*
 * Loads transportation modes sorted by display order, turning each row into one TransportationMode
 * through readRow.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.TransportationMode;
import com.soltevex.teamleader.network.query.BaseQuery;

public class TransportationModeQuery extends BaseQuery<TransportationMode> {

    public TransportationModeQuery() {
        super(TransportationMode.CONTENT_URI);

        String[] columns = {
                "transportation_mode_id",
                "transportation_mode_name",
                "transportation_mode_display_order"
        };
        setColumns(columns);
        addOrder("transportation_mode_display_order", true);
    }

    @Override
    public TransportationMode readRow(Cursor cursor) {
        TransportationMode t = new TransportationMode();

        // Reads the three columns in array order: id at 0, name at 1 and display order at 2.
        int i = 0;
        t.id = cursor.getLong(i++);
        t.name = cursor.getString(i++);
        t.displayOrder = cursor.getInt(i++);

        return t;
    }

}
