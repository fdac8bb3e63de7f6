/*
 * Presenter for editing and submitting one team movement. startSync registers for the sync and
 * submit broadcasts and asks the games service to refresh transportation modes, locations and
 * contacts. It also loads the current lists at once and, for an existing id, fetches the stored
 * movement; each later sync broadcast reloads the matching list. The view's setters write into the
 * shared movement and recompute whether Send is enabled. save sends the movement to the service,
 * and the submit broadcast ends the progress and reports success, a save error or a conflict.
 */
package com.soltevex.teamleader.ui;

import android.text.TextUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.helper.DoubleParser;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.model.TransportationMode;
import com.soltevex.teamleader.query.DisciplineQuery;
import com.soltevex.teamleader.query.LocationQuery;
import com.soltevex.teamleader.query.TeamMovementQuery;
import com.soltevex.teamleader.query.TransportationModeQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.CommandResult;
import com.soltevex.teamleader.service.SubmitTeamMovement;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SyncPresenter implements BroadcastRegistry.ActionListener {

  public interface SyncView {
    void showMovement(TeamMovement movement);
    void hideProgress();
    void showLocations(List<Location> items);
    void showDisciplines(List<Discipline> items);
    void showTimePicker(int hour, int minute, boolean is24Hour);
    void showProgress();
    void showSaveError();
    void setSendEnabled(boolean enabled);
    void showConflict();
    void setOtherVillageVisible(boolean visible);
    void setOtherDestinationVisible(boolean visible);
    void showTransportationModes(List<TransportationMode> modes);
    void setOtherTransportationModeVisible(boolean visible);
    void showSubmitted();
  }

  /**
   * Zero or less means no discipline was given; see hasDisciplineId.
   */
  private final long disciplineId;
  private final SyncView view;
  private final GamesManager service;

  /**
   * Edited in place by the setters, and replaced whole when the stored movement is loaded.
   */
  private TeamMovement movement;

  /**
   * These keep the free text typed for each "other" option, so reselecting the other label puts it
   * back into the movement.
   */
  private String otherVillage;
  private String otherDestination;
  private String otherTransportationMode;

  /**
   * Each flag is cleared once applyFetchedMovement has used it.
   */
  private boolean isNewDraft;
  private boolean isCopyingDraft;

  SyncPresenter(long movementId, Date timeOfDay, long disciplineId, boolean isDraft, boolean isCopying,
                SyncView view, GamesManager service) {
    this.movement = new TeamMovement();
    this.movement.id = movementId;
    // movementDate seeds both departure times of a new movement and is the base date for setTime.
    this.movement.movementDate = timeOfDay;
    this.disciplineId = disciplineId;
    this.isNewDraft = isDraft;
    this.isCopyingDraft = isCopying;
    this.view = view;
    this.service = service;
  }

  private boolean hasDisciplineId() {
    return disciplineId > 0;
  }

  private void registerActions() {
    service.registerAction("com.soltevex.teamleader.ACTION_SYNC_TRANSPORTATION_MODES", this);
    service.registerAction("com.soltevex.teamleader.ACTION_SYNC_LOCATIONS", this);
    service.registerAction("com.soltevex.teamleader.ACTION_SYNC_CONTACTS", this);
    service.registerAction("com.soltevex.teamleader.ACTION_SUBMIT_TEAM_MOVEMENT", this);
  }

  private void showTimePicker(Date time) {
    Calendar calendar = GregorianCalendar.getInstance();
    // Hour and minute come from the service's time zone, not the device's, and the picker is
    // always asked for 24-hour mode.
    calendar.setTimeZone(service.getTimeZone());
    calendar.setTime(time);
    view.showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
  }

  private void requestSyncActions() {
    service.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_TRANSPORTATION_MODES"));
    service.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_LOCATIONS"));
    service.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_CONTACTS"));
  }

  private void setMovement(TeamMovement movement) {
    this.movement = movement;
    view.showMovement(movement);
  }

  /**
   * Each action registered in registerActions maps to one handler. Sync actions reload a list
   * through a local query, and the submit action carries the server result.
   */
  private final ActionReceiver syncListener = new ActionReceiver() {
    @Override public void onReceive(BroadcastIntent intent) {
      switch (intent.getAction()) {
        case "com.soltevex.teamleader.ACTION_SUBMIT_TEAM_MOVEMENT":
          submitTeamMovement(new CommandResult(intent));
          break;
        case "com.soltevex.teamleader.ACTION_SYNC_CONTACTS":
          syncDisciplines();
          break;
        case "com.soltevex.teamleader.ACTION_SYNC_LOCATIONS":
          syncLocations();
          break;
        case "com.soltevex.teamleader.ACTION_SYNC_TRANSPORTATION_MODES":
          syncTransportationModes();
          break;
      }
    }
  };

  private void updateValidity() {
    // Village, destination and transportationMode must be non-empty and numberOfPeople above 0.
    // The result is passed to setSendEnabled.
    boolean isValid = !TextUtils.isEmpty(movement.village) &&
        !TextUtils.isEmpty(movement.destination) &&
        !TextUtils.isEmpty(movement.transportationMode) &&
        movement.numberOfPeople > 0;
    view.setSendEnabled(isValid);
  }

  /**
   * Starts a new draft from an existing movement. Date, discipline, mode name, village departure
   * time, people and transport are kept; id, notes and destination are not. The copy's village is
   * the source's destination, so a movement from A to B yields a draft starting at B.
   */
  private TeamMovement copyMovement(TeamMovement source) {
    TeamMovement copy = new TeamMovement();
    copy.movementDate = source.movementDate;
    copy.disciplineId = source.disciplineId;
    copy.modeName = source.modeName;
    copy.village = source.destination;
    copy.timeDepartVillage = source.timeDepartVillage;
    copy.numberOfPeople = source.numberOfPeople;
    copy.transportationMode = source.transportationMode;
    return copy;
  }

  /**
   * Also sets destination to the source's village, so A to B becomes B to A.
   */
  private TeamMovement copyMovementSwapped(TeamMovement source) {
    TeamMovement copy = copyMovement(source);
    copy.destination = source.village;
    return copy;
  }

  /**
   * The query's rows are untyped and only the first is used; an empty result leaves the current
   * movement unchanged.
   */
  private void applyFetchedMovement(List list) {
    if (list.isEmpty()) {
      return;
    }
    TeamMovement movement = (TeamMovement) list.get(0);
    // Copying wins over a new draft when both flags are set.
    if (isCopyingDraft) {
      setMovement(copyMovementSwapped(movement));
      isCopyingDraft = false;
    }
    else if (isNewDraft) {
      setMovement(copyMovement(movement));
      isNewDraft = false;
    } else {
      setMovement(movement);
    }
  }

  private void syncDisciplines() {
    // With a discipline id, only that discipline is loaded. Otherwise the session's admin
    // disciplines are shown minus the special ones.
    if (hasDisciplineId()) {
      BaseQuery query = new DisciplineQuery();
      query.setSelection(Selection.equalTo("discipline_id", Long.toString(disciplineId)));
      query.loadAsync(service.getQueryProvider(), view::showDisciplines);
    } else {
      List<Discipline> disciplines = service.getSession().getAdminDisciplines();
      List<Discipline> contacts = new ArrayList<>();
      for (Discipline discipline : disciplines) {
        if (!discipline.special) {
          contacts.add(discipline);
        }
      }
      view.showDisciplines(contacts);
    }
  }

  private void syncLocations() {
    BaseQuery query = new LocationQuery();
    // Locations are limited to the current team's games.
    query.setSelection(Selection.equalTo("location_games_id",
        Long.toString(service.getCurrentTeam().gamesId)));
    query.loadAsync(service.getQueryProvider(), view::showLocations);
  }

  private void syncTeamMovement() {
    BaseQuery query = new TeamMovementQuery();
    query.setSelection(Selection.equalTo("team_movement_id", Long.toString(movement.id)));
    query.loadAsync(service.getQueryProvider(), this::applyFetchedMovement);
  }

  private void syncTransportationModes() {
    new TransportationModeQuery().loadAsync(service.getQueryProvider(), view::showTransportationModes);
  }

  /**
   * Re-enables Send and hides progress whatever the outcome. On success the screen is dismissed,
   * and a team-movements sync is requested when a discipline id was given. A failure without a
   * message is a save error; a failure with a message is shown as a conflict.
   */
  private void submitTeamMovement(CommandResult event) {
    view.setSendEnabled(true);
    view.hideProgress();
    if (event.isSuccessful()) {
      view.showSubmitted();
      service.dismissScreen();
      if (hasDisciplineId()) {
        service.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_TEAM_MOVEMENTS"));
      }
    } else if (!event.hasErrorMessage()) {
      view.showSaveError();
    } else {
      view.showConflict();
    }
  }

  void setNumberOfPeople(String numberOfPeople) {
    // The parsed value feeds the numberOfPeople above 0 check in updateValidity.
    movement.numberOfPeople = DoubleParser.parseId(numberOfPeople);
    updateValidity();
  }

  @Override public ActionReceiver getActionReceiver() {
    return syncListener;
  }

  DateFormat getDateFormat() {
    return service.getTimeFormat();
  }

  void setDestination(String value, String otherLabel) {
    if (value == null) {
      movement.destination = null;
      view.setOtherDestinationVisible(false);
    } else {
      // A value equal to the "other" label stores otherDestination instead. Example: with
      // otherLabel "X", choosing "X" sets destination to otherDestination. A null value clears
      // the destination.
      boolean isOther = value.equals(otherLabel);
      view.setOtherDestinationVisible(isOther);
      movement.destination = isOther
          ? otherDestination
          : value;
    }
    updateValidity();
  }

  public void detach() {
    service.unregisterAction(this);
  }

  void setDiscipline(Discipline item) {
    // Only the id is stored; validity is not rechecked because discipline is not part of it.
    movement.disciplineId = item.disciplineId;
  }

  void setNoMovement(boolean noMovement) {
    // Checking sets people to 0 yet enables Send, even though updateValidity would reject 0.
    // Unchecking disables Send and leaves the count as it is.
    if (noMovement) {
      movement.numberOfPeople = 0;
    }
    view.setSendEnabled(noMovement);
  }

  void setNotes(String notes) {
    movement.notes = notes;
  }

  /**
   * Works like setDestination, but for village and otherVillage.
   */
  void setVillage(String value, String otherLabel) {
    if (value == null) {
      movement.village = null;
      view.setOtherVillageVisible(false);
    } else {
      boolean isOther = value.equals(otherLabel);
      view.setOtherVillageVisible(isOther);
      movement.village = isOther
          ? otherVillage
          : value;
    }
    updateValidity();
  }

  void setOtherDestination(String destination) {
    // Stores the text for later reselection and also writes it straight into the movement,
    // whichever option is selected; setOtherVillage and setOtherTransportationMode do the same.
    this.otherDestination = destination;
    movement.destination = destination;
    updateValidity();
  }

  void setOtherVillage(String village) {
    this.otherVillage = village;
    movement.village = village;
    updateValidity();
  }

  void setOtherTransportationMode(String transportationMode) {
    this.otherTransportationMode = transportationMode;
    movement.transportationMode = transportationMode;
    updateValidity();
  }

  void pickDepartureTime() {
    showTimePicker(movement.timeDepartVillage);
  }

  /**
   * Keeps the calendar date of movementDate and replaces hour and minute in the service time zone.
   * Seconds and milliseconds stay those of movementDate, so 2:30:15 with 9 and 5 gives 9:05:15 on
   * that day.
   */
  void setTime(int hour, int minute) {
    Calendar calendar = GregorianCalendar.getInstance();
    calendar.setTimeZone(service.getTimeZone());
    calendar.setTime(movement.movementDate);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    movement.timeDepartVillage = calendar.getTime();
    view.showMovement(movement);
    updateValidity();
  }

  /**
   * Works like setDestination, but for transportationMode and otherTransportationMode.
   */
  void setTransportationMode(String value, String otherLabel) {
    if (value == null) {
      movement.transportationMode = null;
      view.setOtherTransportationModeVisible(false);
    } else {
      boolean isOther = value.equals(otherLabel);
      view.setOtherTransportationModeVisible(isOther);
      movement.transportationMode = isOther
          ? otherTransportationMode
          : value;
    }
    updateValidity();
  }

  public void startSync() {
    // Actions are registered before the service requests go out, so the completion broadcasts are
    // not missed. The local loads that follow show whatever the queries hold right now.
    registerActions();
    requestSyncActions();
    syncDisciplines();
    syncLocations();
    syncTransportationModes();
    // A positive id means a stored movement to load. Otherwise both departure times default to
    // movementDate.
    if (movement.id > 0) {
      syncTeamMovement();
    } else {
      movement.timeDepartDestination = movement.movementDate;
      movement.timeDepartVillage = movement.movementDate;
      view.showMovement(movement);
    }
  }

  void save() {
    SubmitTeamMovement response = new SubmitTeamMovement(movement);
    service.startGamesService(response.toMessage());
    // Progress stays visible and Send disabled until the submit broadcast reaches
    // submitTeamMovement.
    view.showProgress();
    view.setSendEnabled(false);
  }
}
