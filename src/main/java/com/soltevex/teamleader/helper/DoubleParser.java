/*
 * Parses strings into numbers without throwing; parseId builds on parse, so any text that parse
 * reads as 0 also gives id 0.
 */
package com.soltevex.teamleader.helper;

/**
 * Lenient number parsing for text typed in or received from outside: text that is missing or not
 * a number reads as 0.
 */
public class DoubleParser {

    public static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads an id such as a push message's "nid"; a fraction is cut off.
     */
    public static int parseId(String s) {
        // The cast truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3; values outside
        // int range clamp to Integer.MAX_VALUE or MIN_VALUE.
        return (int) parse(s);
    }
}
