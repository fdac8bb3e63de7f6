package com.torledex.nachos.i;

import android.text.Editable;
import android.text.Spanned;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Detects text in {@link Editable}s and converts it to token spans.
 */
public interface a {

    /**
     * Returns start and end pairs of text that is not yet inside a token.
     */
    @NonNull
    List<Pair<Integer, Integer>> a(CharSequence text);

    void b(com.torledex.nachos.g.a tokenSpan, Editable editable);

    void c(Editable editable, com.torledex.nachos.a tokenListener);

    int d(com.torledex.nachos.g.a existingSpan, Spanned editable);

    void e(com.torledex.nachos.g.a tokenSpan, Editable editable);

    /**
     * Returns an empty array rather than null when no spans are found.
     */
    @NonNull
    com.torledex.nachos.g.a[] f(int cs, int ce, Spanned editable);

    /**
     * Together with findTokenStart, this bounds the token around a cursor position.
     */
    int findTokenEnd(CharSequence text, int cursor);

    int findTokenStart(CharSequence text, int cursor);

    void g(Editable editable);

    int h(com.torledex.nachos.g.a existingSpan, Spanned editable);

    CharSequence i(CharSequence text, @Nullable Object tag);

    void j(com.torledex.nachos.g.a span, Editable editable);
}
