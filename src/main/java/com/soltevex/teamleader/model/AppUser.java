/*
 * Stores one app user's id, app key, token and comma-separated permission string, and maps them to
 * app_user_* columns. It also keeps an in-memory list of game memberships, which toValues never
 * writes. hasPermission splits the permission string again on every call, and findMembershipById
 * scans the membership list from the start.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a row in the app_users table.
 */
public class AppUser implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("app_users");

    public AppUser() {
        // The list starts empty rather than null, so findMembershipById can iterate over it
        // without a null check.
        this.memberships = new ArrayList<UserGame>();
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("app_user_id", appUserId);
        values.put("app_user_app_id", appId);
        values.put("app_user_app_key", appKey);
        values.put("app_user_token", token);
        values.put("app_user_permissions", permissions);
        return values;
    }

    /**
     * @return true if the user has the designated permission, false otherwise.
     */
    public boolean hasPermission(String perm) {
        // Permissions match only as whole comma-separated tokens with exact case. For example,
        // "read,write" grants "write" but not "writ". A space after a comma becomes part of the
        // token, so "read, write" does not grant "write".
        String pattern = ",";
        if (!TextUtils.isEmpty(permissions)) {
            for (String p : permissions.split(pattern)) {
                if (null != p && p.equals(perm)) {
                    return true;
                }
            }
        }
        return false;
    }

    public UserGame findMembershipById(long gameId) {
        for (UserGame membership : this.memberships) {
            if (membership.gameId == gameId) {
                return membership;
            }
        }

        // When no membership matches, a new UserGame instance is returned instead of null. With
        // duplicate gameIds, the first one in the list wins.
        return new UserGame();
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long appUserId;
    public long appId;
    public String appKey;
    public String token;
    public String permissions;

    /**
     * toValues does not write this list, so memberships exist only in memory.
     */
    public List<UserGame> memberships;
}
