/*
 * Declares a check of text and a repair of it, each given the tokenizer that splits that text into
 * chips and tokens.
 */
package com.hootsuite.nachos.validator;

import androidx.annotation.NonNull;

import com.hootsuite.nachos.tokenizer.ChipTokenizer;

/**
 * Each method receives the tokenizer that is used on the text.
 */
public interface NachoValidator {

    CharSequence fixText(@NonNull ChipTokenizer tokenizer, CharSequence text);

    boolean isValid(@NonNull ChipTokenizer tokenizer, CharSequence text);
}
