// Stand-in for Google Play services Tasks: c.a.a.c.i.d_2 is OnCompleteListener.
package c.a.a.c.i;

/** Called when a task completes. */
public interface d_2<T> {

  /** onComplete. */
  void a(i<T> task);
}
