/*
 * Builds the day tabs for the team movements pager: one page per day from the current team's start
 * date up to its end date, each showing either a discipline list or a movement list for that date.
 * getPageItems also records which tab to open first, so getSelectedIndex is meaningful only after
 * it has run. requestSync asks the games service to sync contacts and movements.
 */
package com.soltevex.teamleader.ui;

import android.text.format.DateUtils;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.ui.pager.TabPagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class MovementsPagerPresenter {

    private final GamesManager app;
    private final long disciplineId;
    private final boolean showDisciplineList;
    /**
     * A time of 0 milliseconds means no default date was given.
     */
    private final Date defaultDate;

    /**
     * Stays 0, the first tab, when no date matches.
     */
    private int selectedIndex;

    MovementsPagerPresenter(long disciplineId, boolean showDisciplineList, Date defaultDate,
                            GamesManager app) {
        this.disciplineId = disciplineId;
        this.showDisciplineList = showDisciplineList;
        this.defaultDate = defaultDate;
        this.app = app;
    }

    private List<Date> buildDates() {
        Game currentTeam = app.getCurrentTeam();

        return buildDateRange(currentTeam.startDate, currentTeam.endDate);
    }

    /**
     * Example: a start of Mon 00:00 and an end of Wed 00:00 give Mon, Tue, Wed, because the loop
     * stops once Wed is no longer before the end. An end of Wed 12:00 adds Thu as well, and a
     * start equal to the end gives two days.
     */
    private List<Date> buildDateRange(Date startDate, Date endDate) {
        List<Date> dates = new ArrayList<>();
        Calendar calendar = GregorianCalendar.getInstance();

        calendar.setTime(startDate);
        dates.add(calendar.getTime());

        // always adds at least the day after the start date
        do {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dates.add(calendar.getTime());
        } while (calendar.getTime().before(endDate));

        return dates;
    }

    private Screen createPage(Date date) {
        // A discipline-list page is date-only; otherwise the movement list is filtered by
        // disciplineId.
        return showDisciplineList ? new Screen.TeamMovementDisciplinesScreen(date)
                : new Screen.TeamMovementListScreen(disciplineId, date);
    }

    private boolean hasDefaultDate() {
        // Only positive millisecond values count as a default date.
        return defaultDate.getTime() > 0;
    }

    private boolean isSelectedDate(Date date) {
        // Date.equals needs the same millisecond, so a default date matches only a generated date
        // with the identical time; today is used only when no default date was given.
        return date.equals(defaultDate) || (!hasDefaultDate() && isToday(date));
    }

    private boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    private boolean isAllDisciplines() {
        // A disciplineId of 0 stands for all disciplines.
        return disciplineId == 0;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    List<TabPagerAdapter.PageEntry> getPageItems() {
        List<TabPagerAdapter.PageEntry> pageItems = new ArrayList<>();
        // Titles look like "Tue, 3/5" in an English locale.
        DateFormat dateFormat = new SimpleDateFormat("EEE, M/d", Locale.getDefault());

        for (Date currentDate : buildDates()) {
            String pageTitle = dateFormat.format(currentDate);

            pageItems.add(new TabPagerAdapter.PageEntry(pageTitle, createPage(currentDate)));

            if (isSelectedDate(currentDate)) {
                // A later match overwrites an earlier one, so the last matching date wins.
                selectedIndex = pageItems.size() - 1;
            }
        }

        return pageItems;
    }

    public void requestSync() {
        // Only the all-disciplines view triggers syncing of movements and contacts. Contacts go
        // first: they bring the disciplines the movements query joins on.
        if (isAllDisciplines()) {
            app.startGamesService(
                    new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_CONTACTS"));
            app.startGamesService(
                    new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_TEAM_MOVEMENTS"));
        }
    }
}
