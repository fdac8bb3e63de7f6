// Stand-in for ExoPlayer: c.a.a.b.l0.c_2 is DefaultExtractorsFactory.
package c.a.a.b.l0;

/** The container formats a media source can read; nothing is parsed here. */
public class c_2 {
}
