// Stand-in of the host framework: a named slot of a component type; its name comes from its field.
package javax.baja.sys;

public class Slot
{
  Slot(int flags, BFacets facets)
  {
    this.flags = flags;
    this.facets = facets;
  }

  public String getName() { return name; }
  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }

  String name;
  private final int flags;
  private final BFacets facets;
}
