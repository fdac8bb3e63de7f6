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
    List<Pair<Integer, Integer>> a(CharSequence text);

    void b(Chip tokenSpan, Editable editable);

    void c(Editable editable, ChipConfiguration tokenListener);

    int d(Chip existingSpan, Spanned editable);

    void e(Chip tokenSpan, Editable editable);

    /**
     * Returns an empty array rather than null when no spans are found.
     */
    @NonNull
    Chip[] f(int cs, int ce, Spanned editable);

    /**
     * Together with findTokenStart, this bounds the token around a cursor position.
     */
    int findTokenEnd(CharSequence text, int cursor);

    int findTokenStart(CharSequence text, int cursor);

    void g(Editable editable);

    int h(Chip existingSpan, Spanned editable);

    CharSequence i(CharSequence text, @Nullable Object tag);

    void j(Chip span, Editable editable);
}
