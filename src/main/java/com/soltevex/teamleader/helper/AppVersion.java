/*
 * Reads the app's version name from the package manager for the running package.
 */
package com.soltevex.teamleader.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The installed app's version as the package manager reports it.
 */
public class AppVersion {

    /**
     * @return the versionName, e.g. "2.0.4", or an empty string if the package can't be read
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The missing-package case is logged and turned into an empty string, so callers never
            // see the exception.
            Log.w("TL", "unable to read the app version", e);
            return "";
        }
    }
}
