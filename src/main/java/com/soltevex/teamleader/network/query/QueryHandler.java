package com.soltevex.teamleader.network.query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Runs a BaseQuery off the calling thread and passes the list it reads to the callback.
 */
public class QueryHandler<T extends Entity> extends AsyncQueryHandler {

    private QueryCallback<T> callback;
    private BaseQuery<T> query;

    public QueryHandler(ContentResolver cr, @Nullable QueryCallback<T> callback) {
        super(cr);

        this.callback = callback;
    }

    /**
     * Run the query
     * @param query to run cursor on
     */
    public void execute(@NonNull BaseQuery<T> query) {
        this.query = query;
        startQuery(0, null, query.getUri(), query.getColumns(), query.getSelectionClause(), query.getSelectionArgs(), query.getOrderBy());
    }

    /**
     * Reads whichever query was passed to the latest execute; the callback is optional, and
     * without one the cursor is only closed.
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (callback != null) {
            callback.onResult(query.readList(cursor));
        } else if (cursor != null) {
            cursor.close();
        }
    }

}
