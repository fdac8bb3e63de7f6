/*
 * Describes one transportation mode by its id, name and display order. toValues flattens these
 * into a ContentValues row under transportation_mode_* keys, and the content URI is built from the
 * "transportation_modes" segment.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class TransportationMode implements Entity {
  public static final Uri CONTENT_URI = GamesContentProvider.gamesUri("transportation_modes");
  public long id;
  public String name;
  public int displayOrder;

  @Override
  public ContentValues toValues() {
    ContentValues values = new ContentValues();
    values.put("transportation_mode_id", id);
    values.put("transportation_mode_name", name);
    values.put("transportation_mode_display_order", displayOrder);
    return values;
  }

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }
}
