package com.soltevex.teamleader.network.query;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the uri, projection, selection and sort order for one query; subclasses turn rows into
 * objects.
 */
public abstract class BaseQuery<T extends Entity> {

    private Uri baseUri;
    private Selection selection;
    private StringBuilder orderBy;
    private String[] columns;

    public BaseQuery(Uri baseUri) {
        this.baseUri = baseUri;
        orderBy = new StringBuilder();
    }

    /**
     * Add a column to the sort order, ascending or descending.
     */
    public void addOrder(String column, boolean ascending) {
        // Example: addOrder("a", true) then addOrder("b", false) gives "a, b DESC".
        if (orderBy.length() > 0)
            orderBy.append(", ");
        orderBy.append(column);
        if (!ascending)
            orderBy.append(" DESC");
    }

    String getOrderBy() {
        return orderBy.toString();
    }

    /**
     * Null until setColumns is called; readRow implementations read by position in this array.
     */
    String[] getColumns() {
        return columns;
    }

    /**
     * Drain the Cursor to a list by calling readRow repeatedly
     * @param cursor database cursor
     * @return a list of the extracted rows
     */
    public List<T> readList(Cursor cursor) {
        // Always returns a list, empty when the cursor is null or has no rows, and closes the
        // cursor.
        List<T> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(readRow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    String getSelectionClause() {
        // Never null; with no selection the clause is empty.
        return selection != null ? selection.getClause() : "";
    }

    String[] getSelectionArgs() {
        return selection != null ? selection.getArgs() : new String[]{};
    }

    /**
     * Get the base content URL for this table.
     * @return base url
     */
    public Uri getUri() {
        return baseUri;
    }

    /**
     * Read the current row's data.
     * @param cursor containing the collection of data (but only is positioned on one set of values) to set up a new object of type T.
     * @return this row's data made into a new object
     */
    abstract public T readRow(Cursor cursor);

    public List<T> load(ContentGateway gateway) {
        // Runs on the calling thread.
        Cursor cursor = gateway.query(baseUri, columns, getSelectionClause(), getSelectionArgs(), getOrderBy());
        return readList(cursor);
    }

    /**
     * Returns at once; the callback gets the list later.
     */
    public void loadAsync(ContentGateway gateway, QueryCallback<T> callback) {
        new QueryHandler<T>(gateway.getResolver(), callback).execute(this);
    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }
}
