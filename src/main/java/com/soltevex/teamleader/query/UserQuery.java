/*
 * Loads one app user from the games provider's app users table. Each row carries the user, one
 * games membership and possibly one user discipline with its discipline name and special flag.
 * readList folds these rows into a tree of AppUser, UserGame and UserDiscipline, creating each
 * node the first time its id appears. Columns are read strictly by position, so the skip counts in
 * readList depend on the setColumns order.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.AppUser;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.UserDiscipline;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.db.Tables;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;

import java.util.ArrayList;
import java.util.List;

// Builds a full user record (games memberships and disciplines) from joined rows.
public class UserQuery extends BaseQuery<AppUser> {

    /**
     * The no-argument constructor is private, so every instance is built through the by-id
     * constructor, which sets a selection.
     */
    private UserQuery() {
        super(GamesContentProvider.gamesUri(Tables.APP_USERS));
        setColumns(new String[]{"app_user_id", "app_user_app_id", "app_user_app_key", "app_user_token",
                "app_user_permissions", "user_game_id", "user_game_game_id", "user_game_permissions",
                "user_discipline_id", "user_discipline_discipline_id", "user_discipline_hidden",
                "user_discipline_permissions", "discipline_name", "is_special"});
    }

    public UserQuery(long appUserId) {
        this();
        setSelection(Selection.equalTo("app_user_id", Long.toString(appUserId)));
    }

    @Override
    public List<AppUser> readList(Cursor cursor) {

        List<AppUser> result = new ArrayList<AppUser>();

        if ( null != cursor ) {

            if ( cursor.moveToFirst() ) {
                do {
                    int field = 0;
                    // Users are matched by id over the whole result list, so rows need not be
                    // grouped.
                    long appUserId = cursor.getLong(field++);
                    AppUser appUser = null;
                    {
                        // Already have this?
                        for (AppUser a : result) {
                            if (a.appUserId == appUserId) {
                                appUser = a;
                                break;
                            }
                        }
                        if (null == appUser) {
                            appUser = new AppUser();
                            appUser.appUserId = appUserId;
                            appUser.appId = cursor.getLong(field++);
                            appUser.appKey = cursor.getString(field++);
                            appUser.token = cursor.getString(field++);
                            appUser.permissions = cursor.getString(field++);
                            result.add(appUser);
                        } else {
                            // Skips app id, key, token and permissions to reach user_game_id.
                            field += 4;
                        }
                    }

                    long userGameId = cursor.getLong(field++);
                    UserGame membership = null;
                    {
                        // Already have this?
                        for (UserGame g : appUser.memberships) {
                            if (g.id == userGameId) {
                                membership = g;
                                break;
                            }
                        }
                        if (null == membership) {
                            membership = new UserGame();
                            membership.id = userGameId;
                            membership.appUserId = appUserId;
                            membership.gameId = cursor.getLong(field++);
                            membership.permissions = cursor.getString(field++);
                            appUser.memberships.add(membership);
                        } else {
                            // Skips game id and permissions to reach user_discipline_id.
                            field += 2;
                        }
                    }

                    long userDisciplineId = cursor.getLong(field++);

                    // A user discipline id of zero or less means the row has no discipline, so the
                    // membership is still recorded but gets none. For example, rows (user 5,
                    // membership 10, discipline 100), (5, 10, 101) and (5, 11, 0) give one user
                    // with memberships 10 and 11, where 10 holds two disciplines and 11 holds
                    // none.
                    if (userDisciplineId > 0) {
                        UserDiscipline userDiscipline = null;
                        {
                            // Already have this?
                            for (UserDiscipline d : membership.disciplines) {
                                if (d.id == userDisciplineId) {
                                    userDiscipline = d;
                                    break;
                                }
                            }
                            // A repeated user discipline reads nothing further, which works
                            // because its columns end the row.
                            if (null == userDiscipline) {
                                userDiscipline = new UserDiscipline();
                                userDiscipline.id = userDisciplineId;
                                userDiscipline.appUserId = appUserId;
                                userDiscipline.userGameId = userGameId;
                                userDiscipline.disciplineId = cursor.getLong(field++);
                                // hidden is true only for a stored 1.
                                userDiscipline.hidden = 1 == cursor.getInt(field++);
                                userDiscipline.permissions = cursor.getString(field++);

                                // The Discipline is filled in place on the object the
                                // UserDiscipline already holds, with its id copied from the user
                                // discipline row.
                                Discipline discipline = userDiscipline.discipline;
                                discipline.disciplineId = userDiscipline.disciplineId;
                                discipline.name = cursor.getString(field++);
                                discipline.special = 1 == cursor.getInt(field++);

                                membership.disciplines.add(userDiscipline);
                            }
                        }
                    }

                } while (cursor.moveToNext());
            }

            // A null or empty cursor gives an empty list, and any non-null cursor is closed.
            cursor.close();

        }

        return result;

    }

    @Override
    public AppUser readRow(Cursor cursor) {
        return new AppUser();
    }
}
