// Stand-in of the host framework: walks every component below a root, depth first, optionally only
// those of one type.
package com.tridium.util;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public class ComponentTreeCursor
{
  public ComponentTreeCursor(BComponent root, Context cx) { this(root, null, cx); }

  public ComponentTreeCursor(BComponent root, Type type, Context cx) { collect(root, type); }

  private void collect(BComponent parent, Type type)
  {
    for (BComponent child : parent.getChildComponents())
    {
      if (type == null || child.getType().is(type)) components.add(child);
      collect(child, type);
    }
  }

  public boolean next() { return ++index < components.size(); }

  public boolean next(Class<?> cls)
  {
    while (next()) if (cls.isInstance(get())) return true;
    return false;
  }

  public BComponent get() { return components.get(index); }

  private final List<BComponent> components = new ArrayList<>();
  private int index = -1;
}
