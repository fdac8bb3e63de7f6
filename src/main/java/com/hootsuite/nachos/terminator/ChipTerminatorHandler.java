package com.hootsuite.nachos.terminator;

import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hootsuite.nachos.tokenizer.ChipTokenizer;

import java.util.Map;

/**
 * Processes changes in an {@link Editable}, converting text to tokens with a
 * {@link ChipTokenizer} when trigger characters are found.
 */
public interface ChipTerminatorHandler {

    /**
     * Sets the trigger characters and the tokenization mode of each.
     *
     * @param triggers Mapping of chars to their mode.
     */
    void setChipTerminators(@Nullable Map<Character, Integer> triggers);

    /**
     * Sets the mode used for all triggers when a paste is handled. -1 keeps each trigger's own mode.
     *
     * @param pasteBehavior the mode to use
     */
    void setPasteBehavior(int pasteBehavior);

    /**
     * Processes a change in the underlying {@link Editable}.
     *
     * @param tokenizer tokenizer used to process text
     * @param spanned {@link Editable} that contains the text to process
     * @param start Position in the {@link Editable} to start processing from
     * @param end Position in the {@link Editable} to end processing at
     * @param isPasteEvent whether the paste mode applies to all triggers
     * @return Update to the current position, or -1.
     */
    int findAndHandleChipTerminators(
            @NonNull ChipTokenizer tokenizer,
            @NonNull Editable spanned,
            int start,
            int end,
            boolean isPasteEvent
    );
}
