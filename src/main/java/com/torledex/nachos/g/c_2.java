package com.torledex.nachos.g;

import androidx.annotation.Nullable;

/**
 * Text and data of a chip to create, for {@link com.torledex.nachos.NachoTextView#setTextWithChips}.
 */
public class c_2 {

    private final CharSequence a;

    @Nullable
    private final Object b;

    public c_2(CharSequence text, @Nullable Object data) {
        this.a = text;
        this.b = data;
    }

    /**
     * Returns the data, as {@link a#a()} does.
     */
    @Nullable
    public Object a() {
        return b;
    }

    /**
     * Returns the text, as {@link a#b()} does.
     */
    public CharSequence b() {
        return a;
    }
}
