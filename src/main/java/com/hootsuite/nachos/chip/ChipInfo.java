package com.hootsuite.nachos.chip;

import androidx.annotation.Nullable;

/**
 * Text and data of a chip to create, for {@link com.hootsuite.nachos.NachoTextView#setTextWithChips}.
 */
public class ChipInfo {

    private final CharSequence a;

    @Nullable
    private final Object b;

    public ChipInfo(CharSequence text, @Nullable Object data) {
        this.a = text;
        this.b = data;
    }

    /**
     * Returns the data, as {@link Chip#getData()} does.
     */
    @Nullable
    public Object getData() {
        return b;
    }

    /**
     * Returns the text, as {@link Chip#getText()} does.
     */
    public CharSequence getText() {
        return a;
    }
}
