package com.soltevex.teamleader.net;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader for a series of JSON object fields associated with an input stream. Fields are parsed by a
 * set of named field readers; each reads the value of the field with its name in the input stream.
 * Optional hooks are also provided to execute before and after the object is read.
 */
public class JsonObjectReader {
  /**
   * One reader per field name. Putting the same name again replaces the earlier reader.
   */
  private Map<String, FieldReader> fields;
  private ObjectStartListener startListener;
  private ObjectEndListener endListener;


  public JsonObjectReader() {
    this.fields = new HashMap<String, FieldReader>();
  }

  /**
   * Handle the read for the field with the given name in the input stream.
   *
   * @param fieldName     The name of the field to handle from the input stream.
   * @param fieldReader A field handler that will process the field from the stream.
   */
  public void putField(String fieldName, FieldReader fieldReader) {
    fields.put(fieldName, fieldReader);
  }

  /**
   * Set a nested objectReader reader to parse the object structure within the field of the specified name.
   *
   * @param fieldName   The name of the field to read.
   * @param objectReader A reader for the object found in the field.
   */
  public void putObject(String fieldName, JsonObjectReader objectReader) {
    // A null value never reaches the nested reader here, because readObject skips null field
    // values before delegating.
    putField(fieldName, new ObjectField(objectReader));
  }

  /**
   * The array reader's start and end listeners run each time this field appears.
   */
  public void putArray(String fieldName, JsonArrayReader arrayReader) {
    putField(fieldName, new ArrayField(arrayReader));
  }

  /**
   * Read all the object fields contained in the token reader using the filled set of fields handlers. The reader
   * should be in a context where the null token or the start of an object can be encountered.
   *
   * @param reader A JSON reader input.
   * @throws IOException If reading from the input fails.
   */
  public void readObject(JsonReader reader) throws IOException {
    // Delegate processing each token to the appropriate handler by name.
    if (reader.peek() == JsonToken.NULL) {
      // A null in place of an object is consumed and no listeners run.
      reader.skipValue();
      return;
    } else {
      reader.beginObject();
    }

    // The start listener runs after the opening brace is consumed and the end listener before the
    // closing one, so both fire once per non-null object.
    notifyObjectStart();
    while (reader.hasNext()) {
      String name = reader.nextName();
      FieldReader fieldReader = fields.get(name);
      // Null values and unknown names are skipped, including whole nested values. A typed reader
      // therefore never sees a null token, and its setter is not called, so the target keeps its
      // previous value.
      if (fieldReader != null && reader.peek() != JsonToken.NULL) {
        fieldReader.readValue(name, reader);
      } else {
        reader.skipValue();
      }
    }
    notifyObjectEnd();
    reader.endObject();
  }

  public void setEndListener(ObjectEndListener listener) {
    this.endListener = listener;
  }

  public void setStartListener(ObjectStartListener listener) {
    this.startListener = listener;
  }

  private void notifyObjectEnd() {
    if (endListener != null) {
      endListener.onObjectEnd(this);
    }
  }

  private void notifyObjectStart() {
    if (startListener != null) {
      startListener.onObjectStart(this);
    }
  }

  /**
   * Basic handle implementation that reads some value of a specific type (numeric, string, etc...) and
   * passes it onto a setter method.
   */
  public static abstract class FieldReader {
    public abstract void readValue(String name, JsonReader reader) throws IOException;
  }

  public static abstract class IntField extends FieldReader {
    @Override
    public void readValue(String name, JsonReader reader) throws IOException {
      // The value must convert to an int. Otherwise nextInt throws, and the exception propagates
      // out of readObject, ending the whole read.
      setInt(name, reader.nextInt());
    }

    public abstract void setInt(String name, int value);
  }

  public static abstract class DoubleField extends FieldReader {
    @Override
    public void readValue(String name, JsonReader reader) throws IOException {
      setDouble(name, reader.nextDouble());
    }

    public abstract void setDouble(String name, double value);
  }

  public static abstract class BooleanField extends FieldReader {
    @Override
    public void readValue(String name, JsonReader reader) throws IOException {
      setBoolean(name, reader.nextBoolean());
    }

    public abstract void setBoolean(String name, boolean value);
  }

  public static abstract class LongField extends FieldReader {
    @Override
    public void readValue(String name, JsonReader reader) throws IOException {
      setLong(name, reader.nextLong());
    }

    public abstract void setLong(String name, long value);
  }


  public static abstract class StringField extends FieldReader {
    @Override
    public void readValue(String name, JsonReader reader) throws IOException {
      // nextString also accepts a number and returns its text, but a boolean value throws.
      setString(name, reader.nextString());
    }

    public abstract void setString(String name, String value);
  }

  /**
   * The same nested reader is reused for every occurrence of the field, and its listeners fire
   * each time.
   */
  public static class ObjectField extends FieldReader {
    private JsonObjectReader objectReader;

    public ObjectField(JsonObjectReader objectReader) {
      this.objectReader = objectReader;
    }

    @Override
    public void readValue(String name, JsonReader reader) throws IOException {
      objectReader.readObject(reader);
    }
  }

  public static class ArrayField extends FieldReader {
    private JsonArrayReader arrayReader;

    public ArrayField(JsonArrayReader arrayReader) {
      this.arrayReader = arrayReader;
    }

    @Override
    public void readValue(String name, JsonReader reader) throws IOException {
      arrayReader.readArray(reader);
    }
  }

  public interface ObjectEndListener {
    void onObjectEnd(JsonObjectReader reader);
  }

  public interface ObjectStartListener {
    void onObjectStart(JsonObjectReader reader);
  }
}
