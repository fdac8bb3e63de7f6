/*
 * Loads the team movements of one date, optionally for one discipline, for the list view, reacts
 * to their changes, and sends the user to the movement editor. register subscribes to two
 * broadcast actions and runs the first load. A submit action starts a sync and a sync action
 * reloads, so a submitted entry reaches the list after the sync. Loads run asynchronously and
 * deliver through TeamMovementView.showMovements, and unregister must pair with register to stop
 * the receiver.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.query.TeamMovementQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.SubmitTeamMovement;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class TeamMovementPresenter implements BroadcastRegistry.ActionListener {

    /**
     * Dispatches by action string; any other action is ignored.
     */
    private final ActionReceiver actionReceiver = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            switch (intent.getAction()) {
                case "com.soltevex.teamleader.ACTION_SUBMIT_TEAM_MOVEMENT":
                    core.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_TEAM_MOVEMENTS"));
                    break;
                case "com.soltevex.teamleader.ACTION_SYNC_TEAM_MOVEMENTS":
                    loadMovements();
                    break;
            }
        }
    };
    private final long disciplineId;
    private final Date date;
    private final TeamMovementView view;
    private final GamesManager core;

    TeamMovementPresenter(long disciplineId, Date date, TeamMovementView view, GamesManager core) {
        this.disciplineId = disciplineId;
        this.date = date;
        this.view = view;
        this.core = core;
    }

    /**
     * An id of 0 or below means the load does not filter by discipline.
     */
    private boolean hasDiscipline() {
        return disciplineId > 0;
    }

    /**
     * Both values are compared as strings. For example, discipline 7 selects rows whose
     * movement_date equals the date's milliseconds and whose team_movement_discipline_id equals
     * "7".
     */
    private void loadMovements() {
        BaseQuery<TeamMovement> query = new TeamMovementQuery();
        Selection selection = Selection.equalTo(
                "movement_date",
                Long.toString(date.getTime()));
        if (hasDiscipline()) {
            selection = Selection.and(
                    selection,
                    Selection.equalTo("team_movement_discipline_id", Long.toString(disciplineId)));
        }
        query.setSelection(selection);

        // The result goes straight to the view; the fragment drops it if its activity is
        // finishing.
        query.loadAsync(core.getQueryProvider(), view::showMovements);
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return actionReceiver;
    }

    DateFormat dateFormat() {
        return core.getTimeFormat();
    }

    /**
     * Id 0L opens the editor for a new movement on this date and discipline.
     */
    void openNewMovement() {
        core.navigateTo(new Screen.MovementEditScreen(0L, date, disciplineId), true);
    }

    public void continueMovement(TeamMovement movement) {
        Screen.MovementEditScreen screen = new Screen.MovementEditScreen(movement.id, date, disciplineId);
        screen.setContinueMovement(true);
        core.navigateTo(screen, true);
    }

    /**
     * Submits, through the games service, a movement with zero people and no other fields set. The
     * list updates after the submit and sync broadcasts that follow.
     */
    public void createNoMovement() {
        TeamMovement movement = new TeamMovement();
        movement.movementDate = date;
        movement.disciplineId = disciplineId;
        movement.numberOfPeople = 0;
        SubmitTeamMovement action = new SubmitTeamMovement(movement);
        core.startGamesService(action.toMessage());
    }

    public void requestMovementOptions(TeamMovement movement) {
        view.showMovementOptions(movement);
    }

    public void returnMovement(TeamMovement movement) {
        Screen.MovementEditScreen screen = new Screen.MovementEditScreen(movement.id, date, disciplineId);
        screen.setReturnMovement(true);
        core.navigateTo(screen, true);
    }

    /**
     * Unlike the other editor routes, this passes the movement's own date rather than the
     * presenter's.
     */
    void editMovement(TeamMovement movement) {
        core.navigateTo(new Screen.MovementEditScreen(movement.id, movement.movementDate, disciplineId), true);
    }


    public void unregister() {
        core.unregisterAction(this);
    }

    /**
     * Subscribing before the first load means a submit or sync that finishes afterwards still
     * refreshes the list.
     */
    public void register() {
        core.registerAction("com.soltevex.teamleader.ACTION_SUBMIT_TEAM_MOVEMENT", this);
        core.registerAction("com.soltevex.teamleader.ACTION_SYNC_TEAM_MOVEMENTS", this);
        loadMovements();
    }


    interface TeamMovementView {

        void showMovements(List<TeamMovement> movements);
        void showMovementOptions(TeamMovement movement);

    }
}
