/*
 * Each add call records one column definition or one key column name. build joins both lists into
 * the statement, and the SQLite type of each column depends on which add method was used.
 */
package com.soltevex.teamleader.provider.support;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one CREATE TABLE statement from typed columns and the key columns, in the order added.
 * Longs and ints are INTEGER, so ids bound as strings still match them.
 */
public class TableBuilder
{
    private final String tableName;
    private final List<String> columns = new ArrayList<>();
    private final List<String> primaryKeys = new ArrayList<>();

    public TableBuilder(String tableName)
    {
        this.tableName = tableName;
    }

    public void addLongColumn(String name)
    {
        // addLongColumn and addIntColumn give the same type, because SQLite's INTEGER holds values
        // of up to 64 bits.
        columns.add(name + " INTEGER");
    }

    public void addIntColumn(String name)
    {
        columns.add(name + " INTEGER");
    }

    public void addTextColumn(String name)
    {
        columns.add(name + " TEXT");
    }

    public void addDoubleColumn(String name)
    {
        columns.add(name + " REAL");
    }

    /**
     * Each call adds one column to the key, so several calls make a composite key.
     */
    public void addPrimaryKey(String name)
    {
        primaryKeys.add(name);
    }

    /**
     * E.g. "CREATE TABLE t (a INTEGER, b TEXT, PRIMARY KEY (a, b))".
     */
    public String build()
    {
        // At least one column and one primary key must be added first; with no key the text ends
        // in "PRIMARY KEY ()", which SQLite rejects.
        return "CREATE TABLE " + tableName + " (" + TextUtils.join(", ", columns)
                + ", PRIMARY KEY (" + TextUtils.join(", ", primaryKeys) + "))";
    }
}
