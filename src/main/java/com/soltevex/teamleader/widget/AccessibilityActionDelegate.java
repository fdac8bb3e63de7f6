/*
 * Adds an optional role description and an optional custom label for the click action to a view's
 * accessibility node info. Both setters return the delegate so they can be chained before it is
 * attached; a value left null leaves that part of the node as the base delegate built it.
 */
package com.soltevex.teamleader.widget;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * AccessibilityActionDelegate.
 */
public class AccessibilityActionDelegate extends AccessibilityDelegateCompat {

    private String actionLabel;
    private String roleDescription;

    public AccessibilityActionDelegate setActionLabel(final String newActionLabel) {
        actionLabel = newActionLabel;
        return this;
    }

    public AccessibilityActionDelegate setRoleDescription(final String newRoleDescription) {
        roleDescription = newRoleDescription;
        return this;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final View view, final AccessibilityNodeInfoCompat info) {
        // The base info is built first so the role and click label are layered on top of it.
        super.onInitializeAccessibilityNodeInfo(view, info);

        if (null != roleDescription) {
            info.setRoleDescription(roleDescription);
        }
        if (null != actionLabel) {
            // We can change the default label
            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, actionLabel));
        }
    }
}
