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
     * Sets the mode used for all triggers when a change is accepted. -1 keeps each trigger's own mode.
     *
     * @param defaultMode the mode to use
     */
    void setPasteBehavior(int defaultMode);

    /**
     * Processes a change in the underlying {@link Editable}.
     *
     * @param tokenizer tokenizer used to process text
     * @param spanned {@link Editable} that contains the text to process
     * @param start Position in the {@link Editable} to start processing from
     * @param end Position in the {@link Editable} to end processing at
     * @param accepted whether the default mode applies to all triggers
     * @return Update to the current position, or -1.
     */
    int findAndHandleChipTerminators(
            @NonNull ChipTokenizer tokenizer,
            @NonNull Editable spanned,
            int start,
            int end,
            boolean accepted
    );
}
