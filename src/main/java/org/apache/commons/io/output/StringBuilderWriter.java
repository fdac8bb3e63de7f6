/*
 * A Writer backed by a StringBuilder: java.io.Writer sends its other write and append methods
 * through the char-array write, which appends the given range.
 */
package org.apache.commons.io.output;

import java.io.Writer;

/**
 * {@link Writer} that collects what is written in a {@link StringBuilder}; {@link #toString()}
 * returns it. Closing and flushing do nothing, so it stays usable after {@link #close()}.
 */
public class StringBuilderWriter extends Writer {

    private final StringBuilder builder;

    /**
     * @param capacity initial capacity of the buffer
     */
    public StringBuilderWriter(int capacity) {
        // The capacity is only the starting size; the builder grows as text is appended.
        builder = new StringBuilder(capacity);
    }

    @Override
    public void write(char[] chars, int offset, int length) {
        // An offset or length outside the array throws IndexOutOfBoundsException from
        // StringBuilder.append.
        builder.append(chars, offset, length);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
