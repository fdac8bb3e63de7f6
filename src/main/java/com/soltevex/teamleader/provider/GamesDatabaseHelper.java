/*
 * Defines and maintains the local SQLite schema behind the games provider. The private
 * DatabaseTables interface builds one CREATE statement per table with TableBuilder, and onCreate
 * executes all 23 in a fixed order. onUpgrade discards everything by dropping each table by name
 * and then calling onCreate again. The database lives either in a file or only in memory, and its
 * version constant decides when SQLiteOpenHelper runs that rebuild. The public TableRelations
 * interface builds relation strings with ForeignKeyBuilder, tying each entity table to disciplines
 * through its link table.
 */
package com.soltevex.teamleader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltevex.teamleader.provider.support.DropTableSql;
import com.soltevex.teamleader.provider.support.ForeignKeyBuilder;
import com.soltevex.teamleader.provider.support.TableBuilder;

/**
 * SQLiteOpenHelper opens the database lazily, so onCreate or onUpgrade runs on the first
 * getReadableDatabase or getWritableDatabase call on an instance, never in the constructor.
 */
public class GamesDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Interface fields are implicitly public static final, so all 23 CREATE strings are built
     * together, in declaration order, when the interface is first initialized, which is the first
     * read in onCreate; an exception from any builder surfaces there as an
     * ExceptionInInitializerError.
     */
    private interface DatabaseTables
    {
        /**
         * The games row is the parent of most tables here; their *_games_id columns hold a
         * games_id value, though nothing in these builders declares that link.
         */
        String gamesTable = createGamesTable();
        static String createGamesTable()
        {
            // Every builder below follows one pattern: columns are added in table order, then the
            // key column or columns are named, and build turns the result into the statement
            // onCreate executes.
            TableBuilder table = new TableBuilder("games");
            table.addLongColumn("games_id");
            table.addTextColumn("games_name");
            table.addTextColumn("games_logo_url");
            table.addTextColumn("guest_registration_url");
            table.addTextColumn("guest_pass_granted_instructions");
            table.addTextColumn("guest_pass_intro");
            table.addLongColumn("games_start_date");
            table.addLongColumn("games_end_date");
            table.addTextColumn("time_zone_name");
            table.addTextColumn("time_zone_identifier");
            // An int column is enough for an offset in milliseconds: the largest int, 2147483647,
            // is about 24.8 days, while UTC offsets stay within about 14 hours, or 50400000.
            table.addIntColumn("time_zone_utc_offset_millis");
            table.addTextColumn("emergency_us_phone");
            table.addTextColumn("emergency_local_phone");
            table.addTextColumn("feedback_email");
            table.addDoubleColumn("games_latitude");
            table.addDoubleColumn("games_longitude");
            table.addTextColumn("games_location");
            table.addTextColumn("games_properties_json");
            // SQLite has no boolean type, so flags such as this one are stored in int columns.
            table.addIntColumn("games_is_current");
            table.addPrimaryKey("games_id");

            return table.build();
        }

        /**
         * Key/value settings attached to a games through games_config_games_id; only
         * games_config_id is a key, so nothing declared here stops the same key appearing twice
         * for one games.
         */
        String gamesConfigTable = createGamesConfigTable();
        static String createGamesConfigTable()
        {
            TableBuilder table = new TableBuilder("games_config");
            table.addLongColumn("games_config_id");
            table.addLongColumn("games_config_games_id");
            table.addTextColumn("games_config_key");
            table.addTextColumn("games_config_value");
            table.addPrimaryKey("games_config_id");

            return table.build();
        }

        /**
         * Phone contacts per games, kept apart from the contacts table below; game_contact_type is
         * free text and no relation in TableRelations reaches this table.
         */
        String gameContactsTable = createGameContactsTable();
        static String createGameContactsTable()
        {
            TableBuilder table = new TableBuilder("game_contacts");
            table.addLongColumn("game_contact_id");
            table.addLongColumn("game_contact_games_id");
            table.addTextColumn("game_contact_name");
            table.addTextColumn("game_contact_phone_number");
            table.addTextColumn("game_contact_type");
            table.addPrimaryKey("game_contact_id");

            return table.build();
        }

        String contactsTable = createContactsTable();
        static String createContactsTable()
        {
            TableBuilder table = new TableBuilder("contacts");
            table.addLongColumn("contact_id");
            table.addLongColumn("contact_games_id");
            table.addTextColumn("first_name");
            table.addTextColumn("last_name");
            table.addTextColumn("title");
            table.addTextColumn("phone");
            table.addTextColumn("phone_alt");
            table.addTextColumn("email");
            table.addTextColumn("role");
            table.addIntColumn("discipline_admin");
            table.addIntColumn("all_disciplines");
            table.addIntColumn("is_transportation_manager");
            // Unlike most tables, two columns are named as key columns here, so a contact is keyed
            // by its id together with its games id rather than by its id alone.
            table.addPrimaryKey("contact_id");
            table.addPrimaryKey("contact_games_id");

            return table.build();
        }

        String disciplinesTable = createDisciplinesTable();
        static String createDisciplinesTable()
        {
            TableBuilder table = new TableBuilder("disciplines");
            table.addLongColumn("discipline_id");
            table.addLongColumn("discipline_games_id");
            table.addTextColumn("discipline_name");
            table.addIntColumn("is_special");
            table.addPrimaryKey("discipline_id");

            return table.build();
        }

        /**
         * Link table pairing contacts with disciplines within a games; all three ids are key
         * columns, so one contact can carry many disciplines and the same pair may recur under a
         * different games id. contactsRelations joins through it.
         */
        String contactDisciplinesTable = createContactDisciplinesTable();
        static String createContactDisciplinesTable()
        {
            TableBuilder table = new TableBuilder("contact_disciplines");
            table.addLongColumn("contact_discipline_contact_id");
            table.addLongColumn("contact_discipline_discipline_id");
            table.addLongColumn("contact_discipline_games_id");
            table.addPrimaryKey("contact_discipline_contact_id");
            table.addPrimaryKey("contact_discipline_discipline_id");
            table.addPrimaryKey("contact_discipline_games_id");

            return table.build();
        }

        /**
         * Notifications have no games id column, so unlike most tables these rows are not tied to
         * one games.
         */
        String notificationsTable = createNotificationsTable();
        static String createNotificationsTable()
        {
            TableBuilder table = new TableBuilder("notifications");
            table.addLongColumn("notification_id");
            table.addLongColumn("time_sent");
            table.addTextColumn("message");
            table.addTextColumn("notification_status");
            table.addTextColumn("content_type");
            table.addLongColumn("content_id");
            table.addLongColumn("author_id");
            table.addTextColumn("author_name");
            table.addPrimaryKey("notification_id");

            return table.build();
        }

        /**
         * Each location carries its category id, name and color inline; no categories table exists
         * in this schema, so category data is repeated on every location in it.
         */
        String locationsTable = createLocationsTable();
        static String createLocationsTable()
        {
            TableBuilder table = new TableBuilder("locations");
            table.addLongColumn("location_id");
            table.addLongColumn("location_games_id");
            table.addLongColumn("location_category_id");
            table.addTextColumn("location_category_name");
            table.addTextColumn("location_color");
            table.addTextColumn("location_name");
            table.addTextColumn("address");
            table.addDoubleColumn("latitude");
            table.addDoubleColumn("longitude");
            table.addTextColumn("location_notes");
            table.addTextColumn("location_phone");
            table.addPrimaryKey("location_id");

            return table.build();
        }

        /**
         * Same three-column link pattern as contact_disciplines, used by locationsRelations to
         * reach disciplines.
         */
        String locationDisciplinesTable = createLocationDisciplinesTable();
        static String createLocationDisciplinesTable()
        {
            TableBuilder table = new TableBuilder("location_disciplines");
            table.addLongColumn("location_discipline_location_id");
            table.addLongColumn("location_discipline_discipline_id");
            table.addLongColumn("location_discipline_games_id");
            table.addPrimaryKey("location_discipline_location_id");
            table.addPrimaryKey("location_discipline_discipline_id");
            table.addPrimaryKey("location_discipline_games_id");

            return table.build();
        }

        /**
         * A team movement belongs to a single discipline through team_movement_discipline_id, so
         * teamMovementsRelations joins disciplines directly with no link table.
         */
        String teamMovementsTable = createTeamMovementsTable();
        static String createTeamMovementsTable()
        {
            TableBuilder table = new TableBuilder("team_movements");
            table.addLongColumn("team_movement_id");
            table.addLongColumn("team_movement_games_id");
            table.addLongColumn("team_movement_discipline_id");
            table.addLongColumn("movement_date");
            table.addTextColumn("village");
            table.addTextColumn("destination");
            table.addLongColumn("time_depart_village");
            table.addLongColumn("time_depart_destination");
            table.addIntColumn("total_number_people");
            // The mode is stored as text, not as a transportation_mode_id, so it does not
            // reference the transportation_modes table by key.
            table.addTextColumn("transportation_mode");
            table.addTextColumn("team_movement_notes");
            table.addLongColumn("time_modified");
            table.addLongColumn("time_exported");
            table.addPrimaryKey("team_movement_id");

            return table.build();
        }

        /**
         * A global list with no games id column, shared by every games.
         */
        String transportationModesTable = createTransportationModesTable();
        static String createTransportationModesTable()
        {
            TableBuilder table = new TableBuilder("transportation_modes");
            table.addLongColumn("transportation_mode_id");
            table.addTextColumn("transportation_mode_name");
            table.addIntColumn("transportation_mode_display_order");
            table.addPrimaryKey("transportation_mode_id");

            return table.build();
        }

        /**
         * event_location_id holds a location_id from the locations table, the join eventsRelations
         * makes; each event also keeps its own time zone identifier and name beside the
         * games-level ones.
         */
        String eventsTable = createEventsTable();
        static String createEventsTable()
        {
            TableBuilder table = new TableBuilder("events");
            table.addLongColumn("event_id");
            table.addLongColumn("event_games_id");
            table.addLongColumn("event_start_time");
            table.addLongColumn("event_end_time");
            table.addLongColumn("event_created");
            table.addLongColumn("event_updated");
            table.addTextColumn("event_title");
            table.addLongColumn("event_location_id");
            table.addTextColumn("event_notes");
            table.addTextColumn("event_time_zone_identifier");
            table.addTextColumn("event_time_zone_name");
            table.addPrimaryKey("event_id");

            return table.build();
        }

        /**
         * Link table for events, read through eventsRelations as events to event_disciplines to
         * disciplines.
         */
        String eventDisciplinesTable = createEventDisciplinesTable();
        static String createEventDisciplinesTable()
        {
            TableBuilder table = new TableBuilder("event_disciplines");
            table.addLongColumn("event_discipline_event_id");
            table.addLongColumn("event_discipline_discipline_id");
            table.addLongColumn("event_discipline_games_id");
            table.addPrimaryKey("event_discipline_event_id");
            table.addPrimaryKey("event_discipline_discipline_id");
            table.addPrimaryKey("event_discipline_games_id");

            return table.build();
        }

        /**
         * resource_parent_id is a long column alongside resource_id; no relation in TableRelations
         * joins resources to themselves.
         */
        String resourcesTable = createResourcesTable();
        static String createResourcesTable()
        {
            TableBuilder table = new TableBuilder("resources");
            table.addLongColumn("resource_id");
            table.addLongColumn("resource_games_id");
            table.addLongColumn("resource_parent_id");
            table.addTextColumn("resource_title");
            table.addTextColumn("resource_detail");
            table.addTextColumn("resource_content_url");
            table.addTextColumn("resource_image_url");
            table.addTextColumn("resource_source_url");
            table.addIntColumn("resource_page_count");
            table.addIntColumn("resource_display_order");
            table.addTextColumn("resource_type");
            table.addTextColumn("resource_key");
            table.addTextColumn("resource_contents");
            table.addLongColumn("resource_updated");
            table.addLongColumn("resource_last_access");
            table.addPrimaryKey("resource_id");

            return table.build();
        }

        String resourceDisciplinesTable = createResourceDisciplinesTable();
        static String createResourceDisciplinesTable()
        {
            TableBuilder table = new TableBuilder("resource_disciplines");
            table.addLongColumn("resource_discipline_resource_id");
            table.addLongColumn("resource_discipline_discipline_id");
            table.addLongColumn("resource_discipline_games_id");
            table.addPrimaryKey("resource_discipline_resource_id");
            table.addPrimaryKey("resource_discipline_discipline_id");
            table.addPrimaryKey("resource_discipline_games_id");

            return table.build();
        }

        /**
         * Keyed by the resource id alone, so each resource has at most one cache row; there is no
         * games id, and the row is reached from resources through resourcesRelations.
         */
        String resourceCachesTable = createResourceCachesTable();
        static String createResourceCachesTable()
        {
            TableBuilder table = new TableBuilder("resource_caches");
            table.addLongColumn("resource_cache_resource_id");
            table.addLongColumn("resource_cache_date_requested");
            table.addLongColumn("resource_cache_date_cached");
            table.addTextColumn("resource_cache_local_file_path");
            table.addPrimaryKey("resource_cache_resource_id");

            return table.build();
        }

        String surveysTable = createSurveysTable();
        static String createSurveysTable()
        {
            TableBuilder table = new TableBuilder("surveys");
            table.addLongColumn("survey_id");
            table.addLongColumn("survey_app_id");
            table.addLongColumn("survey_games_id");
            table.addTextColumn("survey_category");
            table.addLongColumn("survey_created");
            table.addLongColumn("survey_date_end");
            table.addLongColumn("survey_date_start");
            table.addTextColumn("survey_detail");
            table.addIntColumn("survey_display_order");
            table.addIntColumn("survey_max_responses");
            table.addIntColumn("survey_min_responses");
            table.addLongColumn("survey_modified");
            table.addTextColumn("survey_token");
            table.addTextColumn("survey_title");
            table.addPrimaryKey("survey_id");

            return table.build();
        }

        String surveyDisciplinesTable = createSurveyDisciplinesTable();
        static String createSurveyDisciplinesTable()
        {
            TableBuilder table = new TableBuilder("survey_disciplines");
            table.addLongColumn("survey_discipline_survey_id");
            table.addLongColumn("survey_discipline_discipline_id");
            table.addLongColumn("survey_discipline_games_id");
            table.addPrimaryKey("survey_discipline_survey_id");
            table.addPrimaryKey("survey_discipline_discipline_id");
            table.addPrimaryKey("survey_discipline_games_id");

            return table.build();
        }

        /**
         * survey_id and survey_token carry the same unprefixed names as columns of the surveys
         * table, so a query joining the two must qualify them with the table name or SQLite
         * rejects them as ambiguous.
         */
        String surveyResponsesTable = createSurveyResponsesTable();
        static String createSurveyResponsesTable()
        {
            TableBuilder table = new TableBuilder("survey_responses");
            table.addLongColumn("survey_response_id");
            table.addLongColumn("survey_id");
            table.addLongColumn("survey_response_games_id");
            table.addIntColumn("survey_response_can_modify");
            table.addLongColumn("survey_response_created");
            table.addLongColumn("survey_response_exported");
            table.addLongColumn("survey_response_modified");
            table.addTextColumn("survey_response_status");
            table.addTextColumn("survey_response_status_color");
            table.addTextColumn("survey_response_status_comments");
            table.addTextColumn("survey_response_status_detail");
            table.addTextColumn("survey_response_summary");
            table.addTextColumn("survey_token");
            table.addTextColumn("survey_response_token");
            table.addPrimaryKey("survey_response_id");

            return table.build();
        }

        /**
         * App users have no games id; user_games below maps app users to games, with a permissions
         * text for each pair.
         */
        String appUsersTable = createAppUsersTable();
        static String createAppUsersTable()
        {
            TableBuilder table = new TableBuilder("app_users");
            table.addLongColumn("app_user_id");
            table.addLongColumn("app_user_app_id");
            table.addTextColumn("app_user_app_key");
            table.addTextColumn("app_user_token");
            table.addTextColumn("app_user_permissions");
            table.addPrimaryKey("app_user_id");

            return table.build();
        }

        String userGamesTable = createUserGamesTable();
        static String createUserGamesTable()
        {
            TableBuilder table = new TableBuilder("user_games");
            table.addLongColumn("user_game_id");
            table.addLongColumn("user_game_app_user_id");
            table.addLongColumn("user_game_game_id");
            table.addTextColumn("user_game_permissions");
            table.addPrimaryKey("user_game_id");

            return table.build();
        }

        /**
         * user_disciplines hangs off user_games through user_discipline_user_game_id and also
         * repeats the app user id; appUsersRelations follows that chain down to disciplines.
         */
        String userDisciplinesTable = createUserDisciplinesTable();
        static String createUserDisciplinesTable()
        {
            TableBuilder table = new TableBuilder("user_disciplines");
            table.addLongColumn("user_discipline_id");
            table.addLongColumn("user_discipline_user_game_id");
            table.addLongColumn("user_discipline_app_user_id");
            table.addLongColumn("user_discipline_discipline_id");
            table.addTextColumn("user_discipline_permissions");
            table.addIntColumn("user_discipline_hidden");
            table.addPrimaryKey("user_discipline_id");

            return table.build();
        }

        /**
         * Settings not scoped to any games, in the same key/value shape as games_config.
         */
        String appConfigsTable = createAppConfigsTable();
        static String createAppConfigsTable()
        {
            TableBuilder table = new TableBuilder("app_configs");
            table.addLongColumn("app_config_id");
            table.addTextColumn("app_config_key");
            table.addTextColumn("app_config_value");
            table.addPrimaryKey("app_config_id");

            return table.build();
        }
    }

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database with a
     * lower stored version, which here wipes and rebuilds every table; a stored version higher
     * than this one goes to SQLiteOpenHelper's default onDowngrade, which throws, since no
     * override exists.
     */
    private static final int CUR_DATABASE_VERSION = 23;

    public GamesDatabaseHelper(Context context, boolean inMemory)
    {
        // A null name makes SQLiteOpenHelper open an in-memory database that is lost when closed;
        // otherwise the file games.sqlite in the app's database directory is used, with the
        // default cursor factory from the null third argument.
        super(context, inMemory ? null : "games.sqlite", null, CUR_DATABASE_VERSION);
    }

    private void dropTable(SQLiteDatabase db, String tableName)
    {
        // The statement text comes from DropTableSql; this method opens no transaction of its own,
        // so when called from onUpgrade it runs inside the one SQLiteOpenHelper opened.
        DropTableSql sql = new DropTableSql(tableName);
        db.execSQL(sql.toSql());
    }

    private void dropAllTables(SQLiteDatabase db)
    {
        // The names here must match the tables onCreate creates, all 23 of them, so that
        // onUpgrade's drop and recreate leaves no table with its old columns and no CREATE meeting
        // an existing table.
        dropTable(db, "games");
        dropTable(db, "games_config");
        dropTable(db, "game_contacts");
        dropTable(db, "contacts");
        dropTable(db, "disciplines");
        dropTable(db, "contact_disciplines");
        dropTable(db, "notifications");
        dropTable(db, "locations");
        dropTable(db, "location_disciplines");
        dropTable(db, "team_movements");
        dropTable(db, "transportation_modes");
        dropTable(db, "events");
        dropTable(db, "event_disciplines");
        dropTable(db, "resources");
        dropTable(db, "resource_disciplines");
        dropTable(db, "resource_caches");
        dropTable(db, "surveys");
        dropTable(db, "survey_disciplines");
        dropTable(db, "survey_responses");
        dropTable(db, "app_users");
        dropTable(db, "user_games");
        dropTable(db, "user_disciplines");
        dropTable(db, "app_configs");
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Reading DatabaseTables here triggers building every statement; SQLiteOpenHelper runs
        // onCreate inside a transaction, so if any statement throws, none of the tables are
        // committed and the version is not recorded.
        db.execSQL(DatabaseTables.gamesTable);
        db.execSQL(DatabaseTables.gamesConfigTable);
        db.execSQL(DatabaseTables.gameContactsTable);
        db.execSQL(DatabaseTables.contactsTable);
        db.execSQL(DatabaseTables.disciplinesTable);
        db.execSQL(DatabaseTables.contactDisciplinesTable);
        db.execSQL(DatabaseTables.notificationsTable);
        db.execSQL(DatabaseTables.locationsTable);
        db.execSQL(DatabaseTables.locationDisciplinesTable);
        db.execSQL(DatabaseTables.teamMovementsTable);
        db.execSQL(DatabaseTables.transportationModesTable);
        db.execSQL(DatabaseTables.eventsTable);
        db.execSQL(DatabaseTables.eventDisciplinesTable);
        db.execSQL(DatabaseTables.resourcesTable);
        db.execSQL(DatabaseTables.resourceDisciplinesTable);
        db.execSQL(DatabaseTables.resourceCachesTable);
        db.execSQL(DatabaseTables.surveysTable);
        db.execSQL(DatabaseTables.surveyDisciplinesTable);
        db.execSQL(DatabaseTables.surveyResponsesTable);
        db.execSQL(DatabaseTables.appUsersTable);
        db.execSQL(DatabaseTables.userGamesTable);
        db.execSQL(DatabaseTables.userDisciplinesTable);
        db.execSQL(DatabaseTables.appConfigsTable);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // oldVersion and newVersion are ignored: any upgrade, say from 22 to 23, drops every table
        // and recreates them empty, so all stored rows are lost, and dropping first keeps onCreate
        // from meeting tables that already exist.
        dropAllTables(db);
        onCreate(db);
    }

    //  Relations
    //-----------
    public interface TableRelations
    {
        /**
         * Each field is built once when the interface is first initialized; ForeignKeyBuilder
         * starts from the named base table and adds relations in call order.
         */
        String contactsRelations = createContactsRelations();
        static String createContactsRelations()
        {
            ForeignKeyBuilder contactRelations = new ForeignKeyBuilder("contacts");
            contactRelations.addRelation("contact_disciplines", "contact_discipline_contact_id", "contact_id");
            // This relation names contact_discipline_discipline_id, a column of
            // contact_disciplines rather than contacts, so it depends on the link table added by
            // the call before it; keep the calls in this order.
            contactRelations.addRelation("disciplines", "contact_discipline_discipline_id", "discipline_id");

            return contactRelations.build();
        }

        String teamMovementsRelations = createTeamMovementsRelations();
        static String createTeamMovementsRelations()
        {
            ForeignKeyBuilder teamMovementRelations = new ForeignKeyBuilder("team_movements");
            teamMovementRelations.addRelation("disciplines", "team_movement_discipline_id", "discipline_id");

            return teamMovementRelations.build();
        }

        String eventsRelations = createEventsRelations();
        static String createEventsRelations()
        {
            ForeignKeyBuilder eventRelations = new ForeignKeyBuilder("events");
            // All three links of events use addOptionalRelation; the first ties locations to
            // events by event_location_id, and the next two chain through event_disciplines to
            // disciplines as with contacts.
            eventRelations.addOptionalRelation("locations", "location_id", "event_location_id");
            eventRelations.addOptionalRelation("event_disciplines", "event_discipline_event_id", "event_id");
            eventRelations.addOptionalRelation("disciplines", "event_discipline_discipline_id", "discipline_id");

            return eventRelations.build();
        }

        String resourcesRelations = createResourcesRelations();
        static String createResourcesRelations()
        {
            ForeignKeyBuilder resourceRelations = new ForeignKeyBuilder("resources");
            resourceRelations.addRelation("resource_disciplines", "resource_discipline_resource_id", "resource_id");
            resourceRelations.addRelation("disciplines", "resource_discipline_discipline_id", "discipline_id");
            // resource_caches is added as an optional relation after the required discipline
            // chain, matched on resource_id against the cache table's single key column.
            resourceRelations.addOptionalRelation("resource_caches", "resource_cache_resource_id", "resource_id");

            return resourceRelations.build();
        }

        String locationsRelations = createLocationsRelations();
        static String createLocationsRelations()
        {
            ForeignKeyBuilder locationRelations = new ForeignKeyBuilder("locations");
            locationRelations.addRelation("location_disciplines", "location_discipline_location_id", "location_id");
            locationRelations.addRelation("disciplines", "location_discipline_discipline_id", "discipline_id");

            return locationRelations.build();
        }

        String surveysRelations = createSurveysRelations();
        static String createSurveysRelations()
        {
            ForeignKeyBuilder surveyRelations = new ForeignKeyBuilder("surveys");
            surveyRelations.addRelation("survey_disciplines", "survey_discipline_survey_id", "survey_id");
            surveyRelations.addRelation("disciplines", "survey_discipline_discipline_id", "discipline_id");

            return surveyRelations.build();
        }

        String appUsersRelations = createAppUsersRelations();
        static String createAppUsersRelations()
        {
            ForeignKeyBuilder appUserRelations = new ForeignKeyBuilder("app_users");
            appUserRelations.addOptionalRelation("user_games", "app_user_id", "user_game_app_user_id");
            appUserRelations.addOptionalRelation("user_disciplines", "user_game_id", "user_discipline_user_game_id");
            // The chain runs app_users to user_games to user_disciplines to disciplines; each
            // relation names a column of the table the previous call added, such as user_game_id,
            // so the three calls must stay in this order.
            appUserRelations.addOptionalRelation("disciplines", "user_discipline_discipline_id", "discipline_id");

            return appUserRelations.build();
        }
    }
}
