package com.hootsuite.nachos.chip;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hootsuite.nachos.ChipConfiguration;

/**
 * Creates the chips of type {@code C} that a tokenizer attaches to the text.
 */
public interface ChipCreator<C extends Chip> {

    /**
     * Creates a chip showing text and carrying data.
     */
    C createChip(Context context, CharSequence text, @Nullable Object data);

    /**
     * Creates a new chip with the text and data of an existing one.
     */
    C createChip(Context context, C existingChip);

    /**
     * Applies the settings to a chip.
     */
    void configureChip(C chip, ChipConfiguration configuration);
}
