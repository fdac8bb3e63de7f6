package com.torledex.nachos;

/**
 * Settings applied to each chip when a tokenizer rebuilds its chips
 * ({@link com.torledex.nachos.i.a#c}). The chips here take none, so it carries no values.
 */
public class a {
}
