/*
 * Reads one JSON game object into a Game model. The start listener creates a fresh Game before
 * fields arrive and the end listener sets the complete flag, so the field setters write into the
 * game of the object being read. Each key registered in bindFields is copied into the matching
 * Game field, with both dates parsed as month/day/year. Callers read the result through getGame
 * once the object has ended.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.text.DateFormat;
import java.text.ParseException;

public class GameParser extends JsonObjectReader {

    /**
     * Replaced with a new instance at each object start, so a reference returned earlier by
     * getGame keeps the values of the object it was built from.
     */
    private Game game;
    /**
     * Created once per parser for the two-digit month, two-digit day and four-digit year pattern;
     * a DateFormat must not be used by several threads at once, so one parser should serve one
     * thread at a time.
     */
    private DateFormat dateFormat;
    /**
     * Set when the first game object ends and never reset, so it tells that at least one object
     * was read, not that the latest one finished.
     */
    private boolean complete;

    GameParser() {
        this.dateFormat = DateFormatUtils.createFormat("MM/dd/yyyy");
        bindFields();
    }

    private void bindFields() {
        // The start listener must create the Game before any field callback runs, since every
        // setter below dereferences game and would throw NullPointerException on a null game.
        setStartListener(element -> this.createGame(element));
        setEndListener(element -> this.markComplete(element));
        putField("gameId", new LongField() {
            @Override
            public void setLong(String name, long value) {
                game.gamesId = value;
            }
        });
        putField("guestPassGrantedEmailBody", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.guestPassGrantedInstructions = value;
            }
        });
        putField("guestPassIntro", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.guestPassIntro = value;
            }
        });
        putField("guestRegistrationUrl", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.guestRegistrationUrl = value;
            }
        });
        putField("logoUrl", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.logoUrl = value;
            }
        });
        putField("name", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.name = value;
            }
        });
        putField("startDate", new StringField() {
            @Override
            public void setString(String name, String value) {
                try {
                    // A value that fails to parse is ignored and startDate keeps whatever the Game
                    // already held; DateFormat.parse also accepts a string that has extra text
                    // after a valid date.
                    game.startDate = dateFormat.parse(value);
                } catch (ParseException e) {
                    // Unparseable date: leave it unset
                }
            }
        });
        putField("endDate", new StringField() {
            @Override
            public void setString(String name, String value) {
                try {
                    // Same rule as startDate: an unparseable value leaves endDate unchanged.
                    game.endDate = dateFormat.parse(value);
                } catch (ParseException e) {
                    // Unparseable date: leave it unset
                }
            }
        });
        putField("tzName", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.timeZoneName = value;
            }
        });
        putField("tzIdentifier", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.timeZoneIdentifier = value;
            }
        });
        putField("utcOffset", new IntField() {
            @Override
            public void setInt(String name, int value) {
                // The int is stored as read, with no unit conversion, into the millisecond offset
                // field.
                game.timeZoneUtcOffsetMillis = value;
            }
        });
        putField("latitude", new DoubleField() {
            @Override
            public void setDouble(String name, double value) {
                game.latitude = value;
            }
        });
        putField("longitude", new DoubleField() {
            @Override
            public void setDouble(String name, double value) {
                game.longitude = value;
            }
        });
        putField("location", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.location = value;
            }
        });
        putField("usEmergencyContactNumber", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.emergencyUsPhone = value;
            }
        });
        putField("emergencyContactNumber", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.emergencyLocalPhone = value;
            }
        });
        putField("feedbackEmail", new StringField() {
            @Override
            public void setString(String name, String value) {
                game.feedbackEmail = value;
            }
        });
        putField("isCurrent", new BooleanField() {
            @Override
            public void setBoolean(String name, boolean value) {
                game.current = value;
            }
        });
    }

    private void createGame(JsonObjectReader element) {
        this.game = new Game();
    }

    private void markComplete(JsonObjectReader element) {
        complete = true;
    }

    /**
     * Null before any object has started; otherwise the Game of the most recently started object,
     * even if that object has not ended yet.
     */
    public Game getGame() {
        return game;
    }

    public boolean isComplete() {
        return complete;
    }
}
