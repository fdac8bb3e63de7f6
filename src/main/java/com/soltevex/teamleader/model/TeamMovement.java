/*
 * Records one team's movement for a games id and discipline: the date, village and destination,
 * departure times, head count, transport mode and notes, plus modification and export times.
 * toValues flattens it into a ContentValues row with every date stored as epoch milliseconds.
 * needsExport compares the two times to tell whether the row changed after its last export.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.Date;

public class TeamMovement implements Entity {
  public static final Uri CONTENT_URI = GamesContentProvider.gamesUri("team_movements");
  public long id;
  public long gamesId;
  public long disciplineId;
  /**
   * Every Date field starts at the epoch, so toValues meets no null date unless one is assigned
   * later, and an unset time is stored as 0.
   */
  public Date movementDate = new Date(0L);
  public String village;
  public String destination;
  public Date timeDepartVillage = new Date(0L);
  public Date timeDepartDestination = new Date(0L);
  public int numberOfPeople;
  public String transportationMode;
  public String notes;
  /**
   * This field is not written by toValues, so it is not part of the stored row.
   */
  public String modeName;
  public Date timeModified = new Date(0L);
  public Date timeExported = new Date(0L);

  @Override
  public ContentValues toValues() {
    ContentValues values = new ContentValues();
    values.put("team_movement_id", id);
    values.put("team_movement_games_id", gamesId);
    values.put("team_movement_discipline_id", disciplineId);
    values.put("movement_date", movementDate.getTime());
    values.put("village", village);
    values.put("destination", destination);
    values.put("time_depart_village", timeDepartVillage.getTime());
    values.put("time_depart_destination", timeDepartDestination.getTime());
    values.put("total_number_people", numberOfPeople);
    values.put("transportation_mode", transportationMode);
    values.put("team_movement_notes", notes);
    values.put("time_modified", timeModified.getTime());
    values.put("time_exported", timeExported.getTime());
    return values;
  }

  public boolean needsExport() {
    // True only when the modification time is strictly later. For example, modified 5000 and
    // exported 5000 give false, while a row never exported (exported 0) with modified 5000 gives
    // true.
    return timeModified.after(timeExported);
  }

  /**
   * A row with a positive id but zero people reports no movement.
   */
  public boolean isNoMovement() {
    // A row with id 0 never counts as no movement, even when it has zero people.
    return id > 0 && numberOfPeople == 0;
  }

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }
}
