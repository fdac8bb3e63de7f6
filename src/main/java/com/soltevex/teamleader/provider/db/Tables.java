/*
 * Names the query paths for contacts, events, locations and app users. Each is taken from
 * GamesDatabaseHelper.TableRelations, so changing a join there changes what these queries read.
 */
package com.soltevex.teamleader.provider.db;

import com.soltevex.teamleader.provider.GamesDatabaseHelper.TableRelations;

/**
 * Paths the queries read, each a table with the related tables whose columns they project.
 */
public interface Tables
{
    String CONTACTS = TableRelations.contactsRelations;
    String EVENTS = TableRelations.eventsRelations;
    String LOCATIONS = TableRelations.locationsRelations;
    String APP_USERS = TableRelations.appUsersRelations;
}
