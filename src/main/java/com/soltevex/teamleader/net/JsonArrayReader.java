package com.soltevex.teamleader.net;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Handles reading an array under a field from a JSON reader input. Array elements get read and parsed using the
 * ElementReader set by the object creating it. Contains a set of optional listener hooks to execute
 * before/after array reading happens.
 */
public class JsonArrayReader {
  private ArrayStartListener startListener;
  private ArrayEndListener endListener;
  private ElementReader elementReader;

  /**
   * Execute the end listener (if set).
   */
  private void notifyArrayEnd(int count) {
    if (endListener != null) {
      endListener.onArrayEnd(count, this);
    }
  }

  /**
   * Execute the start listener (if set).
   */
  private void notifyArrayStart() {
    if (startListener != null) {
      startListener.onArrayStart(this);
    }
  }

  /**
   * Every array element is parsed as an object by this one reader instance, which is reused for
   * each element.
   */
  public void setElementReader(JsonObjectReader objectReader) {
    elementReader = new ObjectElementReader(objectReader);
  }

  /**
   * Read the array contents, passing each element to the element reader or skipping it if none is set.
   *
   * @param reader A JSON reader positioned at the start of an array.
   */
  public void readArray(JsonReader reader) throws IOException {
    // The start listener fires before the array is opened, and the end listener before it is
    // closed.
    notifyArrayStart();
    int count = 0;
    reader.beginArray();
    while (reader.hasNext()) {
      if (elementReader != null) {
        elementReader.readElement(count, reader);
      } else {
        reader.skipValue();
      }
      // Skipped elements are counted too, so the count passed to the end listener equals the array
      // length.
      count++;
    }
    notifyArrayEnd(count);
    reader.endArray();
  }

  public void setEndListener(ArrayEndListener listener) {
    this.endListener = listener;
  }

  public void setStartListener(ArrayStartListener listener) {
    this.startListener = listener;
  }

  public abstract static class ElementReader {
    /**
     * Reads the element with the specified index at the current position of the reader.
     */
    public abstract void readElement(int position, JsonReader reader) throws IOException;
  }

  public interface ArrayEndListener {
    void onArrayEnd(int count, JsonArrayReader reader);
  }

  public interface ArrayStartListener {
    void onArrayStart(JsonArrayReader reader);
  }

  /**
   * The position is ignored. A null element is consumed by the object reader without firing its
   * listeners.
   */
  public static class ObjectElementReader extends ElementReader {
    private JsonObjectReader objectReader;

    public ObjectElementReader(JsonObjectReader objectReader) {
      this.objectReader = objectReader;
    }

    @Override
    public void readElement(int position, JsonReader reader) throws IOException {
      objectReader.readObject(reader);
    }
  }
}
