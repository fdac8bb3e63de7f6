/*
 * Loads resources from the resources relation together with their disciplines and cache details,
 * sorted by display order and then title. The relation can return one row per resource and
 * discipline pair, so readList replaces the base row-by-row reading and folds those rows into one
 * Resource each. BaseQuery.load and QueryHandler both call readList on this object, so synchronous
 * and asynchronous loads both take this grouping path.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;
import android.net.Uri;

import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.model.ResourceCache;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.provider.GamesDatabaseHelper;
import com.soltevex.teamleader.network.query.BaseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResourceQuery extends BaseQuery<Resource> {

    private static final Uri contentUri = GamesContentProvider.gamesUri(GamesDatabaseHelper.TableRelations.resourcesRelations);

    public ResourceQuery() {
        super(contentUri);

        // These two calls build the sort string "resource_display_order, resource_title", so
        // resources with equal display orders fall back to title.
        addOrder("resource_display_order", true);
        addOrder("resource_title", true);


        // A name's position in this array is the cursor index readList uses, so inserting or
        // reordering a name shifts every later index; the games id and key sit at 18 and 19.
        String[] columns = {
                "resource_id",
                "resource_parent_id",
                "resource_title",
                "resource_detail",
                "resource_content_url",
                "resource_source_url",
                "resource_image_url",
                "resource_page_count",
                "resource_display_order",
                "resource_type",
                "resource_updated",
                "resource_last_access",
                "resource_contents",
                "discipline_id",
                "discipline_name",

                "resource_cache_date_requested",
                "resource_cache_date_cached",
                "resource_cache_local_file_path",
                // Read so that a resource loaded and inserted back keeps its games and key.
                "resource_games_id",
                "resource_key"
        };

        setColumns(columns);
    }

    /**
     * Assumes that multiple rows may be returned for each resource, and it will create a child object for each reading.  Use a List<Discipline>.
     * @param cursor that contains all the resources
     * @return filled out resources with discipline children
     */
    @Override
    public List<Resource> readList(Cursor cursor) {
        List<Resource> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Resource t = null;

                    // see if we've added this one yet
                    long id = cursor.getLong(0);
                    // The whole list is searched, so rows of one resource merge even when they are
                    // not adjacent; for example, two rows with id 7 and disciplines 3 and 5 give
                    // one Resource holding two Disciplines.
                    for (Resource it : list) {
                        if (it.resourceId == id) {
                            t = it;
                            break;
                        }
                    }

                    // if it's a new one, build it
                    if (t == null) {
                        // Scalar fields come only from the first row seen for an id; later rows
                        // with the same id add only disciplines and cache values.
                        t = new Resource();
                        t.resourceId = id;
                        t.parentId = cursor.getLong(1);
                        t.title = cursor.getString(2);
                        t.detail = cursor.getString(3);
                        t.contentUrl = cursor.getString(4);
                        t.sourceUrl = cursor.getString(5);
                        t.imageUrl = cursor.getString(6);
                        t.pageCount = cursor.getInt(7);
                        t.displayOrder = cursor.getInt(8);
                        t.type = cursor.getString(9);
                        // Stored longs become Dates as milliseconds since the epoch, so a stored 0
                        // becomes the epoch itself.
                        t.updated = new Date(cursor.getLong(10));
                        t.lastAccess = new Date(cursor.getLong(11));
                        t.contents = cursor.getString(12);
                        t.gamesId = cursor.getLong(18);
                        t.key = cursor.getString(19);

                        list.add(t);
                    }

                    // add the current discipline
                    Discipline discipline = new Discipline();
                    discipline.disciplineId = cursor.getLong(13);
                    discipline.name = cursor.getString(14);
                    // A discipline id of zero or less adds no child to the resource.
                    if(discipline.disciplineId > 0)
                        t.getDisciplines().add(discipline);


                    // add/update the cached columns
                    t.cache = new ResourceCache();
                    t.cache.resourceId = t.resourceId;
                    t.cache.dateRequested = new Date(cursor.getLong(15));
                    t.cache.dateCached = new Date(cursor.getLong(16));
                    t.cache.localFilePath = cursor.getString(17);


                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    @Override
    public Resource readRow(Cursor cursor) {
        return new Resource();
    }
}
