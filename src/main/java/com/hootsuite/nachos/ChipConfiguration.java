package com.hootsuite.nachos;

/**
 * Settings applied to each chip when a tokenizer rebuilds its chips
 * ({@link com.hootsuite.nachos.tokenizer.ChipTokenizer#applyConfiguration}). The chips here take
 * none, so it carries no values.
 */
public class ChipConfiguration {
}
