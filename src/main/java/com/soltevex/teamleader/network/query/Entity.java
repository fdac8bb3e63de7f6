package com.soltevex.teamleader.network.query;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Anything the gateway can insert; the authority of getContentUri decides which provider a batch
 * goes to.
 */
public interface Entity {


    /**
     * Convert the values of this entity into a set
     * @return values to insert, update, or delete
     */
    ContentValues toValues();

    /**
     * Get the base Uri for accessing this content
     * @return base uri
     */
    Uri getContentUri();
}
