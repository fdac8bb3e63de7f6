/*
 * Builds a status row per discipline for one date and starts that date's movement export. start
 * registers for three broadcast actions and loads disciplines and movements asynchronously. Each
 * load result, and each later sync broadcast, replaces one of the two lists and republishes the
 * merged, sorted rows to the view. The export broadcast ends the progress that startExport showed.
 * Both query callbacks write the shared lists, so a publish before both loads return shows partial
 * data, for example every discipline at status 1 until the movements arrive.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.model.DisciplineStatus;
import com.soltevex.teamleader.query.DisciplineQuery;
import com.soltevex.teamleader.query.TeamMovementQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.CommandResult;
import com.soltevex.teamleader.service.TeamMovementExport;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MovementSyncPresenter implements BroadcastRegistry.ActionListener {

    interface MovementView {
        void showMovements(List<DisciplineStatus> disciplines);

        void hideProgress();

        void showProgress();

        void showNetworkError();

        void showReportFailure();

        void showReportSuccess();
    }

    /**
     * Both lists start empty, so whichever query returns first can publish without null checks.
     */
    private List<Discipline> disciplines;

    private List<TeamMovement> movements;

    private MovementView view;

    private Date movementDate;

    private GamesManager session;

    /* package */ MovementSyncPresenter(Date movementDate, MovementView view, GamesManager session) {
        this.movementDate = movementDate;
        this.view = view;
        this.session = session;

        disciplines = new ArrayList<>();
        movements = new ArrayList<>();
    }

    private ActionReceiver broadcastReceiver = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            // The cases must match the action strings registered in start; any other action falls
            // through the switch and is ignored.
            switch(intent.getAction()) {
                case "com.soltevex.teamleader.ACTION_SYNC_CONTACTS":
                    loadDisciplines();
                    break;

                case "com.soltevex.teamleader.ACTION_SYNC_TEAM_MOVEMENTS":
                    loadMovements();
                    break;

                case "com.soltevex.teamleader.ACTION_EXPORT_TEAM_MOVEMENTS":
                    // The result is rebuilt from the broadcast and carries the success and
                    // has-response flags that onExportResult branches on.
                    CommandResult payload = new CommandResult(intent);
                    onExportResult(payload);
                    break;
            }
        }
    };

    @Override
    public ActionReceiver getActionReceiver() {
        return broadcastReceiver;
    }

    /**
     * Progress stays visible until the export broadcast arrives and onExportResult hides it.
     */
    void startExport() {
        TeamMovementExport movementExport = new TeamMovementExport(movementDate);

        // The export is described only by the date and is handed to the games service as a
        // message.
        session.startGamesService(movementExport.toMessage());
        view.showProgress();
    }

    void openMovement(DisciplineStatus holder) {
        Discipline discipline = holder.discipline;
        Screen.TeamMovementsScreen movementsScreen =
                new Screen.TeamMovementsScreen(discipline.disciplineId, discipline.name, movementDate);

        // Opens the movements screen for this row's discipline on the same date as this summary.
        session.navigateTo(movementsScreen, true);
    }

    public void stop() {
        session.unregisterAction(this);
    }

    public void start() {
        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_TEAM_MOVEMENTS", this);
        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_CONTACTS", this);
        session.registerAction("com.soltevex.teamleader.ACTION_EXPORT_TEAM_MOVEMENTS", this);

        loadDisciplines();
        loadMovements();
    }

    private void loadMovements() {
        BaseQuery<TeamMovement> query = new TeamMovementQuery();

        // Dates are matched as the exact epoch-millisecond string, so a stored movement whose
        // timestamp differs by any amount, such as another time of day, is not found.
        String date = Long.toString(movementDate.getTime());
        String gamesId = Long.toString(session.getCurrentTeam().gamesId);

        query.setSelection(Selection.and(Selection.equalTo("movement_date", date),
                Selection.equalTo("team_movement_games_id", gamesId)));

        query.loadAsync(session.getQueryProvider(), new QueryCallback<TeamMovement>() {
            @Override
            public void onResult(List<TeamMovement> items) {
                movements = items;
                publishSortedMovements();
            }
        });
    }

    private void loadDisciplines() {
        BaseQuery<Discipline> query = new DisciplineQuery();

        String gamesId = Long.toString(session.getCurrentTeam().gamesId);

        // Only disciplines whose is_special column equals "0" and that belong to the current
        // team's games are loaded.
        query.setSelection(
                Selection.and(Selection.equalTo("is_special", "0"),
                Selection.equalTo("discipline_games_id", gamesId)));

        query.loadAsync(session.getQueryProvider(), new QueryCallback<Discipline>() {
            @Override
            public void onResult(List<Discipline> items) {
                // Each result replaces the whole list instead of merging into it.
                disciplines = items;
                publishSortedMovements();
            }
        });
    }

    private void onExportResult(CommandResult event) {
        // Progress is hidden for every outcome. A response that is not successful is a report
        // failure, and no response at all is a network error.
        view.hideProgress();

        if(event.isSuccessful()) {
            view.showReportSuccess();
        } else if(!event.hasResponse()) {
            view.showNetworkError();
        } else {
            view.showReportFailure();
        }
    }

    /**
     * Rebuilds every row from scratch. Status codes: 1 no response, 2 needs export, 3 other
     * movement, 4 no movement. Each movement updates only the first row with its discipline id.
     */
    private void publishSortedMovements() {
        List<DisciplineStatus> holders = new ArrayList<>();

        for (Discipline discipline : disciplines) {
            DisciplineStatus holder = new DisciplineStatus();
            holder.discipline = discipline;
            holder.status = 1;
            holders.add(holder);
        }

        for (TeamMovement movement : movements) {
            for (DisciplineStatus holder : holders) {
                // A movement whose discipline id matches no row is skipped.
                if (holder.discipline.disciplineId == movement.disciplineId) {
                    int next;

                    // No-movement and needs-export overwrite any earlier status, so between those
                    // two the later movement wins. Example: [needs-export, no-movement] ends at 4,
                    // and [no-movement, needs-export] ends at 2.
                    if (movement.isNoMovement()) {
                        next = 4;

                    } else if (movement.needsExport()) {
                        next = 2;

                    } else {
                        // An "other movement" result only fills a row still at 1 and never
                        // overwrites 2 or 4. For example, [needs-export, other] stays 2, while
                        // [other, no-movement] ends at 4.
                        if (holder.status != 1) {
                            break;
                        }
                        next = 3;
                    }

                    holder.status = next;
                    break;
                }
            }
        }

        // order by status 2, 3, 4, then 1; equal status by name
        Collections.sort(holders, new Comparator<DisciplineStatus>() {
            @Override
            public int compare(DisciplineStatus first, DisciplineStatus second) {
                int a = first.status;
                int b = second.status;

                if(a == b) {
                    // Equal statuses fall back to String.compareTo, which is case-sensitive, so
                    // uppercase names sort before lowercase ones.
                    return first.discipline.name.compareTo(second.discipline.name);
                }

                // Worked pairs: a=1 returns 1, so no-response rows go last; a=2 returns -1. For
                // a=3: b=2 returns 1 and b=4 returns -1. For a=4: b=3 returns 1 and b=1 returns
                // -1. Only the codes 1 to 4 set above reach this comparator.
                switch (a) {
                    case 1: {
                        return 1;
                    }

                    case 2: {
                        return -1;
                    }

                    case 3: {
                        switch (b) {
                            case 1:
                            case 4:
                                return -1;

                            case 2:
                                return 1;
                        }
                        break;
                    }

                    case 4: {
                        switch (b) {
                            case 1:
                                return -1;

                            case 2:
                            case 3:
                                return 1;
                        }
                    }
                }
                return 0;
            }
        });

        // A new list is built and handed to the view on every publish.
        view.showMovements(holders);
    }
}
