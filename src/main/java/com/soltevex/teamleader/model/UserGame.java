/*
 * Represents one user's membership in a game: ids, a comma-separated permissions string and the
 * user's disciplines. toValues writes the ids and permissions as a ContentValues row and leaves
 * the disciplines list out. The content URI comes from the "user_games" segment.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.ArrayList;
import java.util.List;

public class UserGame implements Entity {
  public static final Uri CONTENT_URI = GamesContentProvider.gamesUri("user_games");

  public long id;
  public long appUserId;
  public long gameId;
  public String permissions;

  /**
   * Starts empty rather than null, so it can be iterated or added to at once.
   */
  public List<UserDiscipline> disciplines = new ArrayList<>();

  @Override
  public ContentValues toValues() {
    ContentValues values = new ContentValues();
    values.put("user_game_id", id);
    values.put("user_game_app_user_id", appUserId);
    values.put("user_game_game_id", gameId);
    values.put("user_game_permissions", permissions);
    return values;
  }

  /**
   * Matches the same way as in UserDiscipline: exact, case-sensitive tokens with no trimming, and
   * false when permissions is null or empty. For example, "admin,edit" matches "edit" but not
   * "Edit".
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
