package com.torledex.nachos.j;

import androidx.annotation.NonNull;

/**
 * Each method receives the tokenizer that is used on the text.
 */
public interface a {

    CharSequence a(@NonNull com.torledex.nachos.i.a tokenizer, CharSequence text);

    boolean b(@NonNull com.torledex.nachos.i.a tokenizer, CharSequence text);
}
