/*
 * Makes the SQL that drops one named table: "events" gives DROP TABLE IF EXISTS events, with the
 * name put in as it is.
 */
package com.soltevex.teamleader.provider.support;

/**
 * The DROP statement for one table; a table that is already gone is no error.
 */
public class DropTableSql
{
    private final String tableName;

    public DropTableSql(String tableName)
    {
        this.tableName = tableName;
    }

    public String toSql()
    {
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
