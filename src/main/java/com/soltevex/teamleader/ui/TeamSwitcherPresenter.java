/*
 * Feeds the navigation drawer's team list and its feedback, web content and logout entries.
 * startListening registers for authenticate broadcasts and team-change callbacks and loads the
 * list at once; both events reload it, and stopListening removes both registrations. loadTeams
 * queries games, marks the one whose id matches the current team, and gives each item an action
 * that switches to that team and closes the drawer.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.query.GamesQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.ArrayList;
import java.util.List;

public class TeamSwitcherPresenter
        implements GamesManager.TeamChangeListener, BroadcastRegistry.ActionListener {

    private final TeamSwitcherView view;
    private final GamesManager app;
    /**
     * Reloads the team list on every authenticate broadcast, the action registered in
     * startListening.
     */
    private final ActionReceiver teamChangeListener = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            loadTeams();
        }
    };

    TeamSwitcherPresenter(TeamSwitcherView view, GamesManager app) {
        this.view = view;
        this.app = app;
    }

    private void loadTeams() {
        List<TeamItem> items = new ArrayList<>();
        BaseQuery<Game> query = new GamesQuery();

        query.setSelection(Selection.equalTo("games_is_current", "1"));

        List<Game> teams = query.load(app.getQueryProvider());
        Game currentTeam = app.getCurrentTeam();

        for (final Game team : teams) {
            // Requires a current team here, unlike sendFeedback, which checks for null.
            boolean isSelected = currentTeam.gamesId == team.gamesId;
            // The lambda captures the final loop variable, so each item switches to its own team.
            TeamItem teamItem = new TeamItem(team.name, isSelected, () -> selectTeam(team));

            items.add(teamItem);
        }

        view.setTeams(items);
    }

    private void selectTeam(Game team) {
        app.switchTeam(team);
        // The drawer is closed after the switch is requested.
        view.hideDrawer();
    }

    @Override
    public void onTeamChanged(Game team) {
        loadTeams();
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return teamChangeListener;
    }

    /**
     * Composes a feedback email to the team's feedbackEmail. With no team or a null value, nothing
     * happens.
     */
    void sendFeedback() {
        Game currentTeam = app.getCurrentTeam();

        if (currentTeam != null && currentTeam.feedbackEmail != null) {
            view.composeFeedbackEmail(currentTeam.feedbackEmail);
        }
    }

    public void openWebContent(String title, String url) {
        // The single URL is wrapped in a one-element array.
        Screen screen = new Screen.WebContentScreen(title, new String[]{url});

        app.navigateTo(screen, true);
    }

    void confirmLogout() {
        // The drawer is closed before the logout dialog appears.
        view.hideDrawer();
        view.showLogoutDialog();
    }

    public void stopListening() {
        app.unregisterAction(this);
        app.removeListener(this);
    }

    public void startListening() {
        app.registerAction("com.soltevex.teamleader.ACTION_AUTHENTICATE", this);
        app.addListener(this);

        loadTeams();
    }

    public interface TeamSwitcherView {

        void composeFeedbackEmail(String email);

        void setTeams(List<TeamItem> items);

        void hideDrawer();

        void showLogoutDialog();
    }

    /**
     * Plain holder that the view renders; action runs selectTeam for this item's team.
     */
    static class TeamItem {
        String name;
        boolean selected;
        TeamSelectAction action;

        TeamItem(String name, boolean selected, TeamSelectAction action) {
            this.name = name;
            this.selected = selected;
            this.action = action;
        }

        public interface TeamSelectAction {
            void onSelect();
        }
    }
}
