package com.hootsuite.nachos.terminator;

import android.text.Editable;

/**
 * Walks the characters of an {@link Editable} from a start to an end position, and edits the text
 * on the way, keeping its position and end in step with the edits.
 */
public class TextIterator {

    private final Editable a;

    /**
     * Position of the character last returned by {@link #nextCharacter()}; one before the start at first.
     */
    private int b;

    /**
     * End of the walk, exclusive.
     */
    private int c;

    public TextIterator(Editable text, int start, int end) {
        this.a = text;
        this.b = start - 1;
        this.c = end;
    }

    /**
     * Deletes the current character. With maintainIndex the position stays where the character
     * was; without it, it steps back so that {@link #nextCharacter()} next returns the character that moved in.
     */
    public void deleteCharacter(boolean maintainIndex) {
        a.delete(b, b + 1);
        c--;
        if (!maintainIndex) {
            b--;
        }
    }

    /**
     * Returns the position of the current character.
     */
    public int getIndex() {
        return b;
    }

    public Editable getText() {
        return a;
    }

    /**
     * Returns whether a character is left before the end.
     */
    public boolean hasNextCharacter() {
        return b + 1 < c;
    }

    /**
     * Moves to the next character and returns it.
     */
    public char nextCharacter() {
        b++;
        return a.charAt(b);
    }

    /**
     * Replaces start to end with text; the walk goes on after the replacement.
     */
    public void replace(int start, int end, CharSequence text) {
        a.replace(start, end, text);
        c += text.length() - (end - start);
        b = start + text.length() - 1;
    }

    /**
     * Returns the length of the whole text.
     */
    public int totalLength() {
        return a.length();
    }
}
