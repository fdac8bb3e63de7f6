/*
 * Exercises the games content provider end to end through ContentGateway. Rows are written as
 * model entities in one batch, then read back through the query classes that join them with their
 * discipline links, caches and memberships. Every fixture belongs to game 7 unless the test is
 * about filtering by game. The last case checks that inserting an existing id replaces the row and
 * that a batch which fails partway leaves the tables as they were.
 */
package com.soltevex.teamleader.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.soltevex.teamleader.model.AppUser;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.ContactDiscipline;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Location;
import com.soltevex.teamleader.model.LocationDiscipline;
import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.model.ResourceCache;
import com.soltevex.teamleader.model.ResourceDiscipline;
import com.soltevex.teamleader.model.Survey;
import com.soltevex.teamleader.model.SurveyDiscipline;
import com.soltevex.teamleader.model.TeamMovement;
import com.soltevex.teamleader.model.UserDiscipline;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.query.ContactQuery;
import com.soltevex.teamleader.query.DisciplineQuery;
import com.soltevex.teamleader.query.LocationQuery;
import com.soltevex.teamleader.query.ResourceQuery;
import com.soltevex.teamleader.query.SurveyQuery;
import com.soltevex.teamleader.query.TeamMovementQuery;
import com.soltevex.teamleader.query.UserQuery;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamesContentProviderTest {
  /**
   * Built fresh before each test over the application's content resolver, so it reaches the
   * provider the manifest registers.
   */
  private ContentGateway gateway;

  @Before
  public void setUp() {
    // The manifest registers the provider.
    gateway = new ContentGateway(RuntimeEnvironment.getApplication().getContentResolver());
  }

  /**
   * Queues every entity into one batch and commits once, so a test's fixtures are written together
   * in the order they are given.
   */
  private void insert(Entity... entities) {
    ContentGateway.Batch batch = gateway.batch();
    for (Entity entity : entities) {
      batch.insert(entity);
    }
    batch.commit();
  }

  /**
   * Game 7 matches the game the queries are given; the special flag is what the discipline
   * assertions check after reading back.
   */
  private static Discipline discipline(long id, String name, boolean special) {
    Discipline discipline = new Discipline(id, name);
    discipline.gamesId = 7;
    discipline.special = special;
    return discipline;
  }

  /**
   * Every contact is marked as a transportation manager so the test can see that boolean column
   * survive the round trip.
   */
  private static Contact contact(long id, String lastName) {
    Contact contact = new Contact();
    contact.contactId = id;
    contact.gamesId = 7;
    contact.lastName = lastName;
    contact.transportationManager = true;
    return contact;
  }

  @Test
  public void contactsReadBackWithDisciplinesAndAGroupedUriGroups() {
    insert(discipline(1, "Swim", false), discipline(2, "Medical", true), contact(10, "Avery"),
        contact(11, "Blake"), new ContactDiscipline(10, 1, 7), new ContactDiscipline(10, 2, 7),
        new ContactDiscipline(11, 2, 7));

    // Both contacts of game 7 come back, the first one inserted at index 0, and it carries both of
    // its discipline links.
    List<Contact> contacts = new ContactQuery(7).load(gateway);
    assertEquals(2, contacts.size());
    assertEquals("Avery", contacts.get(0).lastName);
    assertEquals(true, contacts.get(0).transportationManager);
    assertEquals(2, contacts.get(0).getDisciplines().size());
    // Filters by discipline name, game and a search text; only contact 10 is linked to discipline
    // 1, so exactly one row can match.
    assertEquals(1, new ContactQuery("Swim", 7, "av").load(gateway).size());

    // Medical is linked to both contacts, but comes back once.
    List<Discipline> disciplines = new DisciplineQuery(10, 7, true).load(gateway);
    // Three link rows name only two distinct disciplines; the test expects the non-special one
    // first and the special one second.
    assertEquals(2, disciplines.size());
    assertEquals("Swim", disciplines.get(0).name);
    assertEquals(true, disciplines.get(1).special);
  }

  @Test
  public void joinedRowsReadBackThroughTheirQueries() {
    // One fixture per joined table: the location, resource and survey each get a discipline link
    // to discipline 1, the resource also gets a cache row, and the movement refers to discipline 1
    // by id only.
    Location location = new Location();
    location.locationId = 20;
    location.name = "Pool";
    Resource resource = new Resource();
    resource.resourceId = 30;
    resource.gamesId = 7;
    resource.key = "guide";
    resource.title = "Guide";
    ResourceCache cache = new ResourceCache();
    cache.resourceId = 30;
    cache.localFilePath = "guide.pdf";
    Survey survey = new Survey();
    survey.surveyId = 40;
    // Digit-only text values check that the token and title come back as strings, with the leading
    // zero intact.
    survey.token = "0042";
    survey.title = "1999";
    TeamMovement movement = new TeamMovement();
    movement.id = 50;
    movement.disciplineId = 1;
    movement.numberOfPeople = 12;
    insert(discipline(1, "Swim", false), location, new LocationDiscipline(20, 1, 7), resource,
        new ResourceDiscipline(30, 1, 7), cache, survey, new SurveyDiscipline(40, 1, 7), movement);

    Location readLocation = new LocationQuery(20).load(gateway).get(0);
    assertEquals("Pool", readLocation.name);
    // The location's link row resolves to the full discipline, so its name is available on the
    // read object.
    assertEquals("Swim", readLocation.getDisciplines().get(0).name);

    Resource readResource = new ResourceQuery().load(gateway).get(0);
    assertEquals(30, readResource.resourceId);
    assertEquals("Swim", readResource.getDisciplines().get(0).name);
    // The cache row is joined by resource id 30, so its local file path is reachable from the
    // resource that was read.
    assertEquals("guide.pdf", readResource.cache.localFilePath);
    // Inserting a resource read back keeps the columns that screens filter on.
    insert(readResource);
    // Double-brace initialisation: an anonymous ResourceQuery whose initializer replaces its
    // selection with a key and a game condition. One match shows the second insert replaced the
    // row instead of adding one and kept both columns; the game id is compared as the string "7".
    assertEquals(1, new ResourceQuery() {{
      setSelection(Selection.and(Selection.equalTo("resource_key", "guide"),
          Selection.equalTo("resource_games_id", "7")));
    }}.load(gateway).size());

    Survey readSurvey = new SurveyQuery(40).load(gateway).get(0);
    assertEquals("0042", readSurvey.token);
    assertEquals("1999", readSurvey.title);
    // Survey disciplines are checked by id only.
    assertEquals(1, readSurvey.getDisciplines().get(0).disciplineId);

    TeamMovement readMovement = new TeamMovementQuery().load(gateway).get(0);
    assertEquals(12, readMovement.numberOfPeople);
    // The movement set only discipline id 1, yet its mode name is that discipline's name, so the
    // query joins it in.
    assertEquals("Swim", readMovement.modeName);
  }

  @Test
  public void aNullOrEmptyPartJoinedByAndKeepsTheOtherCondition() {
    // Neither resource sets a key, so both have a null key and only the game id tells them apart.
    Resource ours = new Resource();
    ours.resourceId = 30;
    ours.gamesId = 7;
    Resource theirs = new Resource();
    theirs.resourceId = 31;
    theirs.gamesId = 8;
    insert(discipline(1, "Swim", false), ours, new ResourceDiscipline(30, 1, 7), theirs,
        new ResourceDiscipline(31, 1, 8));

    List<Resource> found = new ResourceQuery() {{
      setSelection(Selection.and(Selection.emptyOrNull("resource_key"),
          Selection.equalTo("resource_games_id", "7")));
    }}.load(gateway);
    // emptyOrNull alone would match both resources; the and with game "7" leaves only resource 30,
    // so the null-or-empty part must not swallow the other condition.
    assertEquals(1, found.size());
    assertEquals(30, found.get(0).resourceId);
  }

  @Test
  public void usersReadBackWithTheirGamesAndDisciplines() {
    AppUser user = new AppUser();
    user.appUserId = 60;
    user.token = "t";
    UserGame withDiscipline = new UserGame();
    withDiscipline.id = 61;
    withDiscipline.appUserId = 60;
    withDiscipline.gameId = 7;
    UserGame without = new UserGame();
    without.id = 62;
    without.appUserId = 60;
    without.gameId = 8;
    UserDiscipline userDiscipline = new UserDiscipline();
    userDiscipline.id = 63;
    userDiscipline.userGameId = 61;
    userDiscipline.appUserId = 60;
    userDiscipline.disciplineId = 2;
    // One user in two games: the membership for game 7 has a discipline link and the one for game
    // 8 has none.
    insert(discipline(2, "Medical", true), user, withDiscipline, without, userDiscipline);

    List<AppUser> users = new UserQuery(60).load(gateway);
    assertEquals(1, users.size());
    // Both memberships come back, including the one with no disciplines.
    assertEquals(2, users.get(0).memberships.size());
    // Looked up with 7, the game id of membership 61 rather than its row id; its one link resolves
    // to the full discipline with its name and special flag.
    UserDiscipline read = users.get(0).findMembershipById(7).disciplines.get(0);
    assertEquals("Medical", read.discipline.name);
    assertEquals(true, read.discipline.special);
  }

  @Test
  public void reinsertReplacesAndAFailedBatchKeepsNothing() {
    // The same discipline id goes in twice in separate batches; the second replaces the first
    // instead of adding a row or failing.
    insert(discipline(1, "Swim", false));
    insert(discipline(1, "Swimming", false));
    assertEquals(List.of("Swimming"), disciplineNames());

    // A provider uri for a table that does not exist, so the insert queued after the delete is
    // sure to fail inside the batch.
    final Uri missingTable = GamesContentProvider.gamesUri("no_such_table");
    ContentGateway.Batch batch = gateway.batch().delete(Discipline.contentUri).insert(new Entity() {
      @Override
      public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("x", 1);
        return values;
      }

      @Override
      public Uri getContentUri() {
        return missingTable;
      }
    });
    // commit passes the SQLiteException on to the caller instead of swallowing it.
    assertThrows(SQLiteException.class, batch::commit);
    // The delete before the failed insert was rolled back.
    assertEquals(List.of("Swimming"), disciplineNames());
  }

  /**
   * Reads only the name column of every discipline row, in cursor order, and closes the cursor
   * before returning.
   */
  private List<String> disciplineNames() {
    Cursor cursor = gateway.query(Discipline.contentUri, new String[]{"discipline_name"}, "", new String[]{}, "");
    List<String> names = new ArrayList<>();
    while (cursor.moveToNext()) {
      names.add(cursor.getString(0));
    }
    cursor.close();
    return names;
  }
}
