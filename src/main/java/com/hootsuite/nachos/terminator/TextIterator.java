/*
 * Walks an Editable from a start to an end position one char at a time while callers edit it.
 * Every edit goes through deleteCharacter or replace, which shift end and index by the change in
 * length, so the walk neither skips nor repeats chars. index starts at start - 1, so the first
 * nextCharacter returns the char at start.
 */
package com.hootsuite.nachos.terminator;

import android.text.Editable;

/**
 * Walks the characters of an {@link Editable} from a start to an end position, and edits the text
 * on the way, keeping its position and end in step with the edits.
 */
public class TextIterator {

    private final Editable text;

    /**
     * Position of the character last returned by {@link #nextCharacter()}; one before the start at first.
     */
    private int index;

    /**
     * End of the walk, exclusive.
     */
    private int end;

    public TextIterator(Editable text, int start, int end) {
        this.text = text;
        this.index = start - 1;
        this.end = end;
    }

    /**
     * Deletes the current character. With maintainIndex the position stays where the character
     * was; without it, it steps back so that {@link #nextCharacter()} next returns the character that moved in.
     */
    public void deleteCharacter(boolean maintainIndex) {
        text.delete(index, index + 1);
        // One char is gone, so the end moves one closer.
        end--;
        if (!maintainIndex) {
            index--;
        }
    }

    /**
     * Returns the position of the current character.
     */
    public int getIndex() {
        return index;
    }

    public Editable getText() {
        return text;
    }

    /**
     * Returns whether a character is left before the end.
     */
    public boolean hasNextCharacter() {
        return index + 1 < end;
    }

    /**
     * Moves to the next character and returns it.
     */
    public char nextCharacter() {
        index++;
        return text.charAt(index);
    }

    /**
     * Replaces start to end with text; the walk goes on after the replacement.
     */
    public void replace(int start, int end, CharSequence text) {
        this.text.replace(start, end, text);
        // Example: replacing 0..3 with 6 chars in a walk ending at 3 moves end to 6 and index to
        // 5, so hasNextCharacter turns false and the new chip's chars are not walked.
        this.end += text.length() - (end - start);
        index = start + text.length() - 1;
    }

    /**
     * Returns the length of the whole text.
     */
    public int totalLength() {
        return text.length();
    }
}
