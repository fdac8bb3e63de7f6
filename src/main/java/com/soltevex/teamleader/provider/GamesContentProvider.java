/*
 * Gives the games provider its URIs by passing one fixed authority string, with a path and
 * optionally an extra segment, to the base class's builders, and hands the base provider a
 * GamesDatabaseHelper that is file-backed or in-memory as requested.
 */
package com.soltevex.teamleader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.soltevex.teamleader.provider.support.BaseContentProvider;

public class GamesContentProvider extends BaseContentProvider
{
    public static Uri gamesUri(String path)
    {
        return buildUri("com.soltevex.pocketteam.provider.GamesContentProvider", path);
    }

    public static Uri gamesUriWithSegment(String path, String appendSegment)
    {
        return buildUriWithSegment("com.soltevex.pocketteam.provider.GamesContentProvider", path, appendSegment);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context, boolean inMemory)
    {
        return new GamesDatabaseHelper(context, inMemory);
    }
}
