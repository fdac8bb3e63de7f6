package com.hootsuite.nachos.validator;

import androidx.annotation.NonNull;

import com.hootsuite.nachos.tokenizer.ChipTokenizer;

/**
 * Each method receives the tokenizer that is used on the text.
 */
public interface NachoValidator {

    CharSequence a(@NonNull ChipTokenizer tokenizer, CharSequence text);

    boolean b(@NonNull ChipTokenizer tokenizer, CharSequence text);
}
