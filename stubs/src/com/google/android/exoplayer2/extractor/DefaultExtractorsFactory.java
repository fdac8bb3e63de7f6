// Stand-in for ExoPlayer: DefaultExtractorsFactory.
package com.google.android.exoplayer2.extractor;

/** The container formats a media source can read; nothing is parsed here. */
public class DefaultExtractorsFactory {
}
