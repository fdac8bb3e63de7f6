// Stand-in for Google Play services Tasks: c.a.a.c.i.i is Task, here a task already finished with its result.
package c.a.a.c.i;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A finished task. Listeners run on the main thread, posted there as the real task posts them,
 * so they never run inside the call that adds them.
 */
public class i<T> {

  private final T result;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public i(T result) {
    this.result = result;
  }

  /** addOnCompleteListener. */
  public i<T> b(final d_2<T> listener) {
    mainHandler.post(() -> listener.a(this));
    return this;
  }

  /** getResult. */
  public T j() {
    return result;
  }

  /** addOnSuccessListener bound to an activity: skipped once the activity is destroyed. */
  public i<T> addOnSuccessListener(final Activity activity, final OnSuccessListener<T> listener) {
    mainHandler.post(() -> {
      if (!activity.isDestroyed()) {
        listener.onSuccess(result);
      }
    });
    return this;
  }

  /** Receives the result of a successful task. */
  public interface OnSuccessListener<T> {
    void onSuccess(T result);
  }
}
