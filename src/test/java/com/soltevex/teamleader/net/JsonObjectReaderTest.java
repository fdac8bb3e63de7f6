/*
 * Checks that JsonObjectReader hands each string value to the field registered under its name, in
 * document order. Null values and values under unknown names, nested objects and arrays included,
 * are skipped.
 */
package com.soltevex.teamleader.net;

import static org.junit.Assert.assertEquals;

import android.util.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectReaderTest {
  @Test
  public void readsNamedFieldsAndSkipsNullsAndUnknownNames() throws Exception {
    final List<String> seen = new ArrayList<>();
    JsonObjectReader reader = new JsonObjectReader();
    JsonObjectReader.StringField field = new JsonObjectReader.StringField() {
      @Override
      public void setString(String name, String value) {
        // Records "name=value", so the list shows which registration fired and in what order.
        seen.add(name + "=" + value);
      }
    };
    reader.putField("name", field);
    reader.putField("title", field);
    reader.readObject(new JsonReader(new StringReader(
        "{\"name\":\"Ann\",\"title\":null,\"other\":{\"x\":[1,2]},\"name\":\"Bo\"}")));
    // The repeated key is delivered twice, so a later duplicate reaches the field again instead of
    // being dropped.
    assertEquals(List.of("name=Ann", "name=Bo"), seen);
  }
}
