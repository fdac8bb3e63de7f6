/*
 * Scans a changed range of an Editable for trigger chars and, at each one, converts text to chips
 * with the tokenizer passed in. findAndHandleChipTerminators walks the range with a TextIterator
 * and picks a mode for each trigger, from chipTerminators or, for pastes, from pasteBehavior. It
 * then hands off to one of three handlers, each of which edits the text through the iterator so
 * the walk stays in step with the changes. The result is a new cursor position, or -1 when no
 * handler produced one.
 */
package com.hootsuite.nachos.terminator;

import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hootsuite.nachos.tokenizer.ChipTokenizer;

import java.util.Map;

/**
 * Default implementation of {@link ChipTerminatorHandler}.
 */
public class DefaultChipTerminatorHandler implements ChipTerminatorHandler {

    /**
     * Maps each trigger char to its mode; null means no triggers, and findAndHandleChipTerminators
     * then returns -1 without reading the text.
     */
    @Nullable
    private Map<Character, Integer> chipTerminators;
    /**
     * Mode for pasted changes; it starts at 2, and -1 makes each trigger use its own
     * mode.
     */
    private int pasteBehavior = 2;

    /**
     * Mode 0: converts all text in the editable to tokens at once.
     */
    private int handleChipifyAll(TextIterator textIterator, ChipTokenizer tokenizer) {
        // The trigger itself is removed before the whole text is tokenized, so it does not end up
        // inside a chip.
        textIterator.deleteCharacter(true);

        tokenizer.terminateAllTokens(textIterator.getText());

        // The new cursor position is the end of the text after every token has grown into a chip.
        return textIterator.totalLength();
    }

    /**
     * Mode 1: converts the text around the cursor to a token.
     */
    private int handleChipifyCurrentToken(TextIterator textIterator, ChipTokenizer tokenizer) {
        // The trigger is deleted with the index kept, so getIndex below is the position of the
        // char that followed the trigger.
        textIterator.deleteCharacter(true);

        Editable editable = textIterator.getText();
        int cursor = textIterator.getIndex();
        int start = tokenizer.findTokenStart(editable, cursor);
        int end = tokenizer.findTokenEnd(editable, cursor);

        if (start < end) {
            // The token is bounded on both sides of the cursor, so text after the trigger joins
            // the same chip.
            CharSequence token = tokenizer.terminateToken(editable.subSequence(start, end), null);
            textIterator.replace(start, end, token);

            // The returned position is at the end of the new token
            return start + token.length();
        }

        // -1 means no token was made, so the caller keeps its previous offset.
        return -1;
    }

    /**
     * Mode 2: converts the text before the cursor to a token, replacing up to one char past the cursor.
     */
    private int handleChipifyToTerminator(TextIterator textIterator, ChipTokenizer tokenizer) {
        Editable editable = textIterator.getText();
        // The index is the trigger's own position, so the token is the text before it. Example: in
        // "ab," the ',' is at 2, start is 0 and the token is "ab"; the replace covers 0 to 3,
        // consuming the trigger, and the six-char chip moves the index to 5.
        int cursor = textIterator.getIndex();
        int start;

        // Only tokenizes when at least one char lies between the token start and the cursor;
        // otherwise the state gets deleteCharacter(false).
        if (cursor > 0 && (start = tokenizer.findTokenStart(editable, cursor)) < cursor) {
            CharSequence token = tokenizer.terminateToken(editable.subSequence(start, cursor), null);

            // The replaced range ends at cursor + 1, one char past the cursor.
            textIterator.replace(start, cursor + 1, token);
        } else {
            // With nothing to convert, the trigger is still deleted, and the step back makes the
            // char that moved into its place the next one returned.
            textIterator.deleteCharacter(false);
        }

        return -1;
    }

    /**
     * Returns true if the given character is a trigger.
     */
    private boolean isChipTerminator(char character) {
        return chipTerminators != null && chipTerminators.keySet().contains(character);
    }

    @Override
    public void setChipTerminators(@Nullable Map<Character, Integer> triggers) {
        chipTerminators = triggers;
    }

    @Override
    public void setPasteBehavior(int pasteBehavior) {
        this.pasteBehavior = pasteBehavior;
    }

    @Override
    public int findAndHandleChipTerminators(
            @NonNull ChipTokenizer tokenizer,
            @NonNull Editable spanned,
            int start,
            int end,
            boolean isPasteEvent
    ) {
        int tokenization;
        int offset = -1;

        // With no triggers set, nothing can match, so the change is ignored.
        if (chipTerminators == null) {
            return offset;
        }

        // The iterator shifts its end as the handlers grow or shrink the text, so the loop covers
        // the changed chars however the edits move them.
        TextIterator textIterator = new TextIterator(spanned, start, end);

        while (textIterator.hasNextCharacter()) {
            char character = textIterator.nextCharacter();

            if (!isChipTerminator(character)) {
                continue;
            }

            // A paste with a paste mode set overrides the per-trigger mode.
            if (isPasteEvent && pasteBehavior != -1) {
                tokenization = pasteBehavior;
            } else {
                // The trigger's own mode, unboxed from the map.
                tokenization = chipTerminators.get(character);
            }

            // Mode 0 handles all the text, so no further triggers are processed
            if (tokenization == 0) {
                offset = handleChipifyAll(textIterator, tokenizer);
                break;
            }

            int result;
            if (tokenization == 1) {
                result = handleChipifyCurrentToken(textIterator, tokenizer);
            } else if (tokenization == 2) {
                result = handleChipifyToTerminator(textIterator, tokenizer);
            } else {
                // Modes other than 0, 1 and 2 are ignored.
                result = -1;
            }

            // The offset keeps the last non -1 result; mode 2 always returns -1, so it never moves
            // the offset.
            if (result != -1) {
                offset = result;
            }
        }

        return offset;
    }
}
