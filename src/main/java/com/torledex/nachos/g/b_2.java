package com.torledex.nachos.g;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Creates the chips of type {@code C} that a tokenizer attaches to the text.
 */
public interface b_2<C extends a> {

    /**
     * Creates a chip showing text and carrying data.
     */
    C c(Context context, CharSequence text, @Nullable Object data);

    /**
     * Creates a new chip with the text and data of an existing one.
     */
    C b(Context context, C existingChip);

    /**
     * Applies the settings to a chip.
     */
    void a(C chip, com.torledex.nachos.a configuration);
}
