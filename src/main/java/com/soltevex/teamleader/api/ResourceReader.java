/*
 * Builds one Resource from a JSON object. The start listener creates the resource, and scalar
 * handlers map reply keys onto its fields. "modified" and the nested "lastAccess" object's
 * "timeOfAccess" are parsed as UTC date-times. A "disciplines" array gets an element reader that
 * appends a new Discipline to the resource at each element start and fills it. The resource and
 * discipline fields are shared by these handlers, so each discipline element must come inside an
 * already started resource.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class ResourceReader extends JsonObjectReader
{
    /**
     * Unlike the notification format, this pattern includes seconds. UTC keeps the result
     * independent of the device time zone.
     */
    private DateFormat dateFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * Replaced at each object start, so getResource returns whichever resource was built last.
     */
    private Resource resource;
    private Discipline discipline;


    /**
     * Package-private, so only classes in this package, such as ResourcesReader, create it.
     */
    ResourceReader()
    {
        defineParser();
    }

    private void defineParser()
    {
        // The lambda implements the start listener and forwards to createResource.
        setStartListener((reader) -> createResource(reader));

        putField("resourceId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                resource.resourceId = value;
            }
        });
        putField("gameId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                resource.gamesId = value;
            }
        });
        putField("parentId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                resource.parentId = value;
            }
        });

        putField("title", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.title = value;
            }
        });
        // Reply keys differ from the model: "description" goes to detail, "url" to contentUrl,
        // "thumbUrl" to imageUrl and "sourceUrl" to sourceUrl.
        putField("description", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.detail = value;
            }
        });

        putField("url", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.contentUrl = value;
            }
        });
        putField("thumbUrl", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.imageUrl = value;
            }
        });
        putField("sourceUrl", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.sourceUrl = value;
            }
        });
        putField("numPages", new IntField() {
            @Override
            public void setInt(final String key, final int value)
            {
                resource.pageCount = value;
            }
        });

        // "seq" is stored as displayOrder, and "content" as contents.
        putField("seq", new IntField() {
            @Override
            public void setInt(final String key, final int value)
            {
                resource.displayOrder = value;
            }
        });
        putField("resourceType", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.type = value;
            }
        });
        putField("resourceKey", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.key = value;
            }
        });
        putField("content", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.contents = value;
            }
        });
        putField("modified", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.updated = parseDate(value);
            }
        });

        // "lastAccess" is an object, not a string. Only its "timeOfAccess" key is read, and it
        // writes into the same resource as the outer handlers.
        JsonObjectReader lastAccessReader = new JsonObjectReader();
        lastAccessReader.putField("timeOfAccess", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                resource.lastAccess = parseDate(value);
            }
        });
        putObject("lastAccess", lastAccessReader);


        JsonArrayReader arrayReader = new JsonArrayReader();
        putArray("disciplines", arrayReader);

        JsonObjectReader disciplineReader = new JsonObjectReader();
        arrayReader.setElementReader(disciplineReader);
        disciplineReader.setStartListener((reader) -> createDiscipline(reader));

        disciplineReader.putField("disciplineId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                discipline.disciplineId = value;
            }
        });
        disciplineReader.putField("gameId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                discipline.gamesId = value;
            }
        });
        disciplineReader.putField("disciplineName", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                discipline.name = value;
            }
        });
        disciplineReader.putField("isSpecial", new BooleanField() {
            @Override
            public void setBoolean(final String key, final boolean value)
            {
                discipline.special = value;
            }
        });
    }

    private void createResource(final JsonObjectReader reader)
    {
        resource = new Resource();
    }

    private void createDiscipline(final JsonObjectReader reader)
    {
        discipline = new Discipline();
        // The discipline is added at element start, so the resource's list holds it before its
        // fields are set.
        resource.getDisciplines().add(discipline);
    }

    /**
     * Unparseable text becomes a Date of zero milliseconds instead of null, so updated and
     * lastAccess are set once their key is read. For example, "Monday" gives Date(0), while a
     * well-formed string gives its UTC instant.
     */
    private Date parseDate(final String value)
    {
        try {
            return dateFormat.parse(value);
        }
        catch (ParseException ex) {
            return new Date(0L);
        }
    }


    /**
     * Null until the first object starts.
     */
    public Resource getResource()
    {
        return resource;
    }
}
