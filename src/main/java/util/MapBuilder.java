/*
 * Static helper that turns alternating keys and values into an insertion-ordered map.
 */
package util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds maps from key-value pairs. */
public final class MapBuilder {

  private MapBuilder() {
  }

  /** The map of key, value, key, value, ... in the given order. */
  public static Map<String, String> fromPairs(String... keysAndValues) {
    Map<String, String> map = new LinkedHashMap<>();
    // The i + 1 bound drops an unpaired last key: ("a", "1", "b") gives {a=1}; a repeated key
    // keeps its first position but takes the later value.
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      map.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }
}
