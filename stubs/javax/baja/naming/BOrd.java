// Stand-in of the host framework: a path to a component, resolved as slot:/a/b from the station root.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;

public final class BOrd extends BValue
{
  public static final BOrd NULL = new BOrd("null");

  public static BOrd make(String ord) { return new BOrd(ord); }

  private BOrd(String ord) { this.ord = ord; }

  public boolean isNull() { return ord.equals("null"); }

  // The component the path names, or null when there is none.
  public BObject get(BObject base)
  {
    BComponent c = (BComponent)base;
    while (c.getParent() != null) c = c.getParent();
    for (String name : ord.replaceFirst("^slot:", "").split("/"))
      if (!name.isEmpty())
      {
        BValue child = c == null ? null : c.get(name);
        c = child instanceof BComponent ? (BComponent)child : null;
      }
    return c;
  }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }

  private final String ord;
}
