/*
 * Pairs an action name with an ordered array of string extras and converts between that pair and
 * an Android Intent. The extras are stored under the action plus "_EXTRAS", so reading them back
 * needs the same action. equals and hashCode compare the action and the array contents.
 */
package com.soltevex.teamleader.service.broadcast;

import android.content.Intent;

import java.util.Arrays;

public class BroadcastIntent {

    private String action;
    private String[] extras;

    public BroadcastIntent (Intent intent) {
        action = intent.getAction();
        // getStringArrayExtra returns null when nothing is stored under that key.
        extras = intent.getStringArrayExtra(intent.getAction()+"_EXTRAS");
    }

    public BroadcastIntent (String action, String... extras) {
        this.action = action;
        this.extras = extras;
    }

    public Intent fillIntent (Intent intent) {
        intent.setAction(action);
        intent.putExtra(action+"_EXTRAS", extras);
        return intent;
    }

    public String getAction () {
        return action;
    }

    public String[] getExtras () {
        return extras;
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || BroadcastIntent.class != o.getClass())
            return false;

        BroadcastIntent that = (BroadcastIntent) o;

        return action.equals(that.action) && Arrays.equals(extras, that.extras);
    }

    @Override
    public int hashCode() {
        return 31 * action.hashCode() + Arrays.hashCode(extras);
    }
}
