// Stand-in of the host framework: a component type, whose slots are the public static Property
// and Action fields of its class and superclasses, each named after its field.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Type
{
  Type(Class<?> cls)
  {
    this.cls = cls;
    List<Class<?>> chain = new ArrayList<>();
    for (Class<?> c = cls; c != null; c = c.getSuperclass()) chain.add(0, c);
    try
    {
      for (Class<?> c : chain)
        for (Field f : c.getDeclaredFields())
          if (Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())
              && Slot.class.isAssignableFrom(f.getType()))
          {
            f.setAccessible(true);
            Slot slot = (Slot)f.get(null);
            // A redeclared name keeps its place and takes the most derived slot.
            if (slot != null) { slot.name = f.getName(); slots.put(slot.name, slot); }
          }
    }
    catch (IllegalAccessException e) { throw new IllegalStateException(e); }
  }

  public boolean is(Type type) { return type.cls.isAssignableFrom(cls); }

  Collection<Slot> getSlots() { return slots.values(); }

  private final Class<?> cls;
  private final Map<String, Slot> slots = new LinkedHashMap<>();
}
