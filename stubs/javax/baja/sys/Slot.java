// Stand-in of the host framework: a named slot of a component type; its name comes from its field.
// Facets are display hints that this stand-in does not keep.
package javax.baja.sys;

public class Slot
{
  Slot(int flags) { this.flags = flags; }

  public String getName() { return name; }
  public int getFlags() { return flags; }

  String name;
  private final int flags;
}
