/*
 * Appends join clauses to the base table name in one StringBuilder. Each add call appends a join
 * and its ON condition, and build returns the text so far. build doesn't reset anything, so
 * relations added later extend the same expression.
 */
package com.soltevex.teamleader.provider.support;

/**
 * Builds a FROM-clause join of a base table and its related tables, joined in the order added. The
 * result is used as a content URI path, which BaseContentProvider queries as its table.
 */
public class ForeignKeyBuilder
{
    private final StringBuilder joins;

    public ForeignKeyBuilder(String baseTable)
    {
        joins = new StringBuilder(baseTable);
    }

    /**
     * Only rows with a match in table are kept (inner join on columnA = columnB).
     */
    public void addRelation(String table, String columnA, String columnB)
    {
        addJoin(" INNER JOIN ", table, columnA, columnB);
    }

    /**
     * Rows without a match in table are kept, with its columns null (left outer join).
     */
    public void addOptionalRelation(String table, String columnA, String columnB)
    {
        addJoin(" LEFT OUTER JOIN ", table, columnA, columnB);
    }

    private void addJoin(String join, String table, String columnA, String columnB)
    {
        // Column names are used as given; when both tables have a column of the same name it must
        // be qualified, as in "events.id", or SQLite rejects it as ambiguous.
        joins.append(join).append(table).append(" ON ").append(columnA).append(" = ").append(columnB);
    }

    /**
     * E.g. "events LEFT OUTER JOIN locations ON location_id = event_location_id".
     */
    public String build()
    {
        return joins.toString();
    }
}
