/*
 * Represents one user's access to one discipline within a user game: ids, a comma-separated
 * permissions string and a hidden flag. toValues writes these as a ContentValues row with hidden
 * stored as 1 or 0, and leaves the attached discipline out. hasPermission checks permissions by
 * exact token match.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

public class UserDiscipline implements Entity {
  public static final Uri CONTENT_URI = GamesContentProvider.gamesUri("user_disciplines");

  public long id;
  public long userGameId;
  public long appUserId;
  public long disciplineId;
  public String permissions;
  public boolean hidden;

  /**
   * Starts as an empty Discipline rather than null, and it is not written by toValues.
   */
  public Discipline discipline = new Discipline();

  @Override
  public ContentValues toValues() {
    ContentValues values = new ContentValues();
    values.put("user_discipline_id", id);
    values.put("user_discipline_user_game_id", userGameId);
    values.put("user_discipline_app_user_id", appUserId);
    values.put("user_discipline_discipline_id", disciplineId);
    values.put("user_discipline_permissions", permissions);
    values.put("user_discipline_hidden", hidden ? 1 : 0);
    return values;
  }

  /**
   * Splits on commas without trimming, so "edit, view" matches "edit" but not "view", because the
   * second token is " view". A null or empty permissions string always gives false.
   */
  public boolean hasPermission(String p) {
    if (!TextUtils.isEmpty(permissions)) {
      String[] array = permissions.split(",");
      for (String s : array) {
        if (s != null && s.equals(p)) return true;
      }
    }
    return false;
  }

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }
}
