/*
 * Immutable name and whole-number value pair that App.setUserProperties writes out as name=value.
 */
package analytics;

/** A named figure that analytics keeps for the user. */
public class UserProperty {

  public final String name;
  public final long value;

  public UserProperty(String name, long value) {
    this.name = name;
    this.value = value;
  }
}
