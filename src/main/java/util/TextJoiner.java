package util;

/** Joins texts with a separator. */
public final class TextJoiner {

  private final String separator;

  private TextJoiner(String separator) {
    this.separator = separator;
  }

  public static TextJoiner withSeparator(String separator) {
    return new TextJoiner(separator);
  }

  public String join(Iterable<? extends CharSequence> parts) {
    return String.join(separator, parts);
  }
}
