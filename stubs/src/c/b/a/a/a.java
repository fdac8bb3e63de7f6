// Stand-in for the Vimeo deeplink library: c.b.a.a.a is VimeoDeeplink, through PackageManager and vimeo:// intents.
package c.b.a.a;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Opens Vimeo content in the Vimeo app. */
public final class a {

  private static final String VIMEO_PACKAGE = "com.vimeo.android.videoapp";
  private static final String DEEPLINK_BASE = "vimeo://app.vimeo.com";

  private a() {
  }

  /** isVimeoAppInstalled. */
  public static boolean b(Context context) {
    try {
      context.getPackageManager().getPackageInfo(VIMEO_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** canHandleVideoDeeplink: an installed app answers vimeo:// video links. */
  public static boolean a(Context context) {
    return !context.getPackageManager().queryIntentActivities(view(DEEPLINK_BASE + "/videos"), 0).isEmpty();
  }

  /** showVideoWithUri: opens the path, such as /videos/123, in the Vimeo app. */
  public static boolean c(Context context, String path) {
    return start(context, view(DEEPLINK_BASE + path));
  }

  /** viewVimeoAppInAppStore. */
  public static boolean e(Context context) {
    return start(context, view("market://details?id=" + VIMEO_PACKAGE));
  }

  private static Intent view(String uri) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
  }

  private static boolean start(Context context, Intent intent) {
    try {
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }
}
