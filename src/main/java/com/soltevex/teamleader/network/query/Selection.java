package com.soltevex.teamleader.network.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A SQL where clause with ? placeholders and the values that fill them, in order.
 */
public class Selection {
    private String clause;
    private String args[];

    /**
     * Create a selection, specifying clause and args.
     * @param clause with question marks
     * @param args replacing the clause values
     */
    public Selection(String clause, String... args) {
        this.clause = clause;
        this.args = args;
    }

    /**
     * Create statements logically joining all statements.
     * @param selectionParts to join with AND
     * @return built statement
     */
    public static Selection and(Selection... selectionParts) {
        return join("AND", selectionParts);
    }

    /**
     * Join all statements with the specified operator.
     * @param operator "AND" or "OR"
     * @param selectionParts to join
     * @return joined Selection
     */
    public static Selection join(String operator, Selection... selectionParts) {
        // Example: and(equalTo("a","1"), equalTo("b","2")) gives "(a=? AND b=?)" with args
        // ["1","2"].
        StringBuilder sb = new StringBuilder();
        List<String> argsList = new ArrayList<>();
        for (Selection sp : selectionParts) {
            if (sb.length() > 0) {
                sb.append(' ');
                sb.append(operator);
                sb.append(' ');
            }
            sb.append(sp.getClause());
            // Args are appended in clause order, so each placeholder stays paired with its value.
            Collections.addAll(argsList, sp.getArgs());
        }
        // The parentheses keep a joined result intact when it is nested in another join; with no
        // parts the clause is "()".
        sb.insert(0, '(');
        sb.append(')');

        return new Selection(sb.toString(), argsList.toArray(new String[argsList.size()]));
    }

    /**
     * Check if the row has a column containing a string
     * @param column to check
     * @param contains must contain this string, anywhere in the column data.
     * @return new query contains string
     */
    public static Selection contains(String column, String contains) {
        // Example: contains("name","ab") binds "%ab%".
        return new Selection(column + " LIKE ?", "%" + contains + "%");
    }

    public static Selection equalTo(String column, String value) {
        return new Selection(column + "=?", value);
    }

    public static Selection emptyOrNull(String column) {
        // Parenthesised like a join, so an OR inside an and() keeps the other conditions.
        return new Selection("(" + column + " IS NULL OR " + column + "=?)", "");
    }

    public static Selection startsWith(String column, String startsWith) {
        // Example: startsWith("name","ab") binds "ab%".
        return new Selection(column + " LIKE ?", startsWith + "%");
    }

    /**
     * Create statements logically joining all statements.
     * @param selectionParts to join with OR
     * @return built statement
     */
    public static Selection or(Selection... selectionParts) {
        return join("OR", selectionParts);
    }
    public String[] getArgs() {
        return args;
    }

    public String getClause() {
        return clause;
    }
}
