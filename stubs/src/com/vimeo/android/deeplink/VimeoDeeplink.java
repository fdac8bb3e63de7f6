// Stand-in for the Vimeo deeplink library: VimeoDeeplink, through PackageManager and vimeo:// intents.
package com.vimeo.android.deeplink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Opens Vimeo content in the Vimeo app. */
public final class VimeoDeeplink {

  private static final String VIMEO_PACKAGE = "com.vimeo.android.videoapp";
  private static final String DEEPLINK_BASE = "vimeo://app.vimeo.com";

  private VimeoDeeplink() {
  }

  public static boolean isVimeoAppInstalled(Context context) {
    try {
      context.getPackageManager().getPackageInfo(VIMEO_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** An installed app answers vimeo:// video links. */
  public static boolean canHandleVideoDeeplink(Context context) {
    return !context.getPackageManager().queryIntentActivities(view(DEEPLINK_BASE + "/videos"), 0).isEmpty();
  }

  /** Opens the path, such as /videos/123, in the Vimeo app. */
  public static boolean showVideoWithUri(Context context, String path) {
    return start(context, view(DEEPLINK_BASE + path));
  }

  public static boolean viewVimeoAppInAppStore(Context context) {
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
