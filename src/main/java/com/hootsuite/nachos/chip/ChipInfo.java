/*
 * Holds the text and optional data of one chip to be built; setTextWithChips hands each one's text
 * and data to the tokenizer's terminateToken in list order.
 */
package com.hootsuite.nachos.chip;

import androidx.annotation.Nullable;

/**
 * Text and data of a chip to create, for {@link com.hootsuite.nachos.NachoTextView#setTextWithChips}.
 */
public class ChipInfo {

    private final CharSequence text;

    /**
     * Null means the chip carries no data.
     */
    @Nullable
    private final Object data;

    public ChipInfo(CharSequence text, @Nullable Object data) {
        this.text = text;
        this.data = data;
    }

    /**
     * Returns the data, as {@link Chip#getData()} does.
     */
    @Nullable
    public Object getData() {
        return data;
    }

    /**
     * Returns the text, as {@link Chip#getText()} does.
     */
    public CharSequence getText() {
        return text;
    }
}
