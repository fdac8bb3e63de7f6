/*
 * Maps content URIs onto one SQLite database: every call reads the table or join from the first
 * path segment, so subclasses only supply the open helper and use the URI builders. Queries go
 * through SQLiteQueryBuilder and use a second segment as GROUP BY, while writes go straight to the
 * writable database. The open helper is created in onCreate, which the platform calls before any
 * other method, and every call shares it.
 */
package com.soltevex.teamleader.provider.support;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider over one SQLite database that takes its table from the URI: the first path segment is
 * a table name, or for queries a join expression, and an optional second segment is a column to
 * group on. Inserting a row whose key exists replaces it, and a batch runs in one transaction.
 */
public abstract class BaseContentProvider extends ContentProvider
{
    /**
     * Set once in onCreate; the helper opens the database only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper openHelper;

    protected static Uri buildUri(String authority, String path)
    {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(path).build();
    }

    protected static Uri buildUriWithSegment(String authority, String path, String appendSegment)
    {
        // In query, the extra segment becomes the GROUP BY column.
        return buildUri(authority, path).buildUpon().appendPath(appendSegment).build();
    }

    /**
     * @param inMemory true for a database that is gone once closed
     */
    protected abstract SQLiteOpenHelper createOpenHelper(Context context, boolean inMemory);

    @Override
    public boolean onCreate()
    {
        // false asks for a database on disk.
        openHelper = createOpenHelper(getContext(), false);
        return true;
    }

    private static String getTable(Uri uri)
    {
        // The URI needs at least one path segment, or get(0) throws; getPathSegments returns the
        // segments decoded.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> segments = uri.getPathSegments();
        String groupBy = segments.size() > 1 ? segments.get(1) : null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getTable(uri));
        // HAVING is null and no limit is set.
        return builder.query(openHelper.getReadableDatabase(), projection, selection, selectionArgs, groupBy,
                null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // CONFLICT_REPLACE deletes any row that clashes on the primary key or a unique column and
        // then inserts the new one, so columns missing from values are not carried over from the
        // old row.
        long rowId = openHelper.getWritableDatabase().insertWithOnConflict(getTable(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Returns the number of rows changed; a null selection updates every row of the table.
        return openHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // A null selection deletes every row of the table.
        return openHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    /**
     * Either every operation is kept or, when one fails, none is.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // super.applyBatch calls insert, update and delete on this provider, and they all use this
        // same writable database, so they all run inside this transaction.
        db.beginTransaction();
        try
        {
            ContentProviderResult[] results = super.applyBatch(operations);
            // This line is reached only when no operation threw; endTransaction then commits, and
            // otherwise it rolls the batch back.
            db.setTransactionSuccessful();
            return results;
        }
        finally
        {
            db.endTransaction();
        }
    }
}
