/*
 * Handles the request flow for one runtime permission on behalf of a fragment. ensurePermission
 * runs the callback at once when the permission is already held, and otherwise asks through the
 * fragment with request code 1. The fragment must forward its onRequestPermissionsResult here, and
 * the callback runs only when that result is for this permission and was granted. A denial or an
 * unmatched result is ignored with no notice to the callback.
 */
package com.soltevex.teamleader.ui;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionRequester {
    private final String permission;
    @Nullable private final PermissionCallback callback;
    private final Fragment fragment;

    public PermissionRequester(@NonNull Fragment fragment, @NonNull String permission, @Nullable PermissionCallback callback) {
        this.fragment = fragment;
        this.permission = permission;
        this.callback = callback;
    }

    /**
     * Matches only request code 1 carrying exactly this one permission, and only when it was
     * granted.
     */
    private boolean isPermissionResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        return requestCode == 1
                && permissions.length == 1
                && permissions[0].equals(permission)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        fragment.requestPermissions(new String[]{permission}, 1);
    }

    public void ensurePermission() {
        if (hasPermission()) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            requestPermission();
        }
    }

    public boolean hasPermission() {
        // The fragment must be attached, because the check uses its context.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(fragment.getContext(), permission);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        if (isPermissionResult(requestCode, permissions, grantResults)) {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
