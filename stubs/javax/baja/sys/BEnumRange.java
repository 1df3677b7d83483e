// Stand-in of the host framework: the tags a dynamic enumeration may take.
package javax.baja.sys;

public final class BEnumRange extends BObject
{
  public static BEnumRange make(String[] tags) { return new BEnumRange(tags.clone()); }

  private BEnumRange(String[] tags) { this.tags = tags; }

  String getTag(int ordinal) { return tags[ordinal]; }

  private final String[] tags;
}
