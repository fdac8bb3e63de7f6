/*
 * Declares how text and chips are converted into each other: finding plain tokens and chip spans,
 * wrapping a token into a chip, and reverting or deleting chips. DefaultChipTerminatorHandler and
 * NachoTextView call it, and SpanChipTokenizer implements it with delimiter-wrapped spans.
 */
package com.hootsuite.nachos.tokenizer;

import android.text.Editable;
import android.text.Spanned;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.Chip;

import java.util.List;

/**
 * Detects text in {@link Editable}s and converts it to token spans.
 */
public interface ChipTokenizer {

    /**
     * Returns start and end pairs of text that is not yet inside a token.
     */
    @NonNull
    List<Pair<Integer, Integer>> findAllTokens(CharSequence text);

    void revertChipToToken(Chip tokenSpan, Editable editable);

    void applyConfiguration(Editable editable, ChipConfiguration chipConfiguration);

    int findChipEnd(Chip existingSpan, Spanned editable);

    void deleteChipAndPadding(Chip tokenSpan, Editable editable);

    /**
     * Returns an empty array rather than null when no spans are found.
     */
    @NonNull
    Chip[] findAllChips(int start, int end, Spanned editable);

    /**
     * Together with findTokenStart, this bounds the token around a cursor position.
     */
    int findTokenEnd(CharSequence text, int cursor);

    /**
     * The returned start and findTokenEnd's end give the range that the handlers replace with
     * terminateToken's result.
     */
    int findTokenStart(CharSequence text, int cursor);

    void terminateAllTokens(Editable editable);

    int findChipStart(Chip existingSpan, Spanned editable);

    /**
     * In SpanChipTokenizer the text is trimmed and tag becomes the chip's data; the terminator
     * handlers pass null.
     */
    CharSequence terminateToken(CharSequence text, @Nullable Object tag);

    void deleteChip(Chip span, Editable editable);
}
