// Stand-in of the host framework: a component with property and action slots, per-instance flags,
// a parent, a life cycle (started, steady state, stopped), change callbacks and links.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.baja.util.IFuture;

public class BComponent extends BValue
{
  public BComponent()
  {
    for (Slot slot : Sys.loadType(getClass()).getSlots())
      if (slot instanceof Property) put((Property)slot, ((Property)slot).copyDefault());
  }

  public static Property newProperty(int flags, Object defaultValue, BFacets facets)
  {
    // The facets argument is dropped here, unlike the host framework, where a property keeps the
    // facets it was declared with.
    return new Property(null, flags, defaultValue);
  }

  /**
   * Action facets are dropped here as well.
   */
  public static Action newAction(int flags, BFacets facets) { return new Action(flags); }

////////////////////////////////////////////////////////////////
// Values and flags (slots are found by name, so a redeclared property is the same slot)
////////////////////////////////////////////////////////////////

  @SuppressWarnings("unchecked")
  public <T> T get(Property property) { return (T)values.get(property.getName()); }
  public BValue get(String name) { return (BValue)values.get(name); }
  public boolean getBoolean(Property property) { return (Boolean)values.get(property.getName()); }
  public int getInt(Property property) { return (Integer)values.get(property.getName()); }
  public String getString(Property property) { return (String)values.get(property.getName()); }
  public Property getProperty(String name) { return properties.get(name); }

  public void set(Property property, Object value, Context cx)
  {
    String name = property.getName();
    if (Objects.equals(values.get(name), value)) return;
    checkParent(name, value);
    put(properties.get(name), value);
    changed(properties.get(name), cx);
    for (BLink link : new ArrayList<>(links))
      if (link.sourceSlot.getName().equals(name)) link.target.set(link.targetSlot, value, cx);
  }

  public void setBoolean(Property property, boolean value, Context cx) { set(property, value, cx); }
  public void setInt(Property property, int value, Context cx) { set(property, value, cx); }
  public void setString(Property property, String value, Context cx) { set(property, value, cx); }

  public int getFlags(Slot slot) { return flags.getOrDefault(slot.getName(), slot.getFlags()); }
  public void setFlags(Slot slot, int value) { flags.put(slot.getName(), value); }

  private void put(Property property, Object value)
  {
    properties.put(property.getName(), property);
    values.put(property.getName(), value);
    if (value instanceof BComponent) ((BComponent)value).parent = this;
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value)
  {
    checkAdd(name, value, 0, null, null);
    // A duplicate name throws IllegalArgumentException in this stub, where the host framework
    // throws DuplicateSlotException.
    if (properties.containsKey(name)) throw new IllegalArgumentException("duplicate slot " + name);
    checkParent(name, value);
    Property property = new Property(name, 0, value);
    put(property, value);
    if (running && value instanceof BComponent) ((BComponent)value).start();
    added(property, null);
    return property;
  }

  public void remove(String name)
  {
    Object value = values.get(name);
    if (value instanceof BComponent) ((BComponent)value).stop();
    Property property = properties.remove(name);
    values.remove(name);
    if (value instanceof BComponent) ((BComponent)value).parent = null;
    removed(property, (BValue)value, null);
  }

  // A component set or added as a value takes this one as its parent only where it allows it.
  private void checkParent(String name, Object value)
  {
    if (value instanceof BComponent && !((BComponent)value).isParentLegal(this))
      throw new IllegalArgumentException("illegal parent for " + name);
  }

  public BComponent getParent() { return parent; }

  // The nearest component above this one that is a cls, or null.
  protected <T> T getAncestor(Class<T> cls)
  {
    BComponent c = parent;
    while (c != null && !cls.isInstance(c)) c = c.parent;
    return cls.cast(c);
  }

  public String getName()
  {
    if (parent != null)
      for (Map.Entry<String, Object> e : parent.values.entrySet()) if (e.getValue() == this) return e.getKey();
    return null;
  }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> children = new ArrayList<>();
    for (Object value : values.values()) if (cls.isInstance(value)) children.add((T)value);
    return children.toArray((T[])Array.newInstance(cls, children.size()));
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  // Starts this subtree: started() down the tree, then atSteadyState() down the tree.
  public void start()
  {
    walk(0);
    walk(1);
  }

  public void stop() { walk(2); }

  public boolean isRunning() { return running; }

  private void walk(int phase)
  {
    try
    {
      if (phase == 0) { running = true; started(); }
      else if (phase == 1) atSteadyState();
      else stopped();
    }
    catch (Exception e) { throw new IllegalStateException(e); }
    for (BComponent child : getChildComponents()) child.walk(phase);
    if (phase == 2) running = false;
  }

  public void started() throws Exception {}
  public void atSteadyState() throws Exception {}
  public void stopped() throws Exception {}
  public void changed(Property property, Context context) {}
  public void added(Property property, Context context) {}
  public void removed(Property property, BValue oldValue, Context context) {}
  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context context) {}
  public boolean isParentLegal(BComponent parent) { return true; }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue argument, Context cx)
  {
    if ((action.getFlags() & 16) != 0) { post(action, argument, cx); return null; }
    return invokeNow(action, argument, cx);
  }

  public IFuture post(Action action, BValue argument, Context cx)
  {
    // This stub runs the action at once on the calling thread and returns null, unlike the host
    // framework, which queues a posted action to run later on another thread.
    invokeNow(action, argument, cx);
    return null;
  }

  private BValue invokeNow(Action action, BValue argument, Context cx)
  {
    try { return doInvoke(action, argument, cx); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  // Calls the public method do<Name>, with the argument when it takes one.
  public BValue doInvoke(Action action, BValue argument, Context cx) throws Exception
  {
    String name = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    for (Method m : getClass().getMethods())
      if (m.getName().equals(name))
        try { return (BValue)(m.getParameterCount() == 0 ? m.invoke(this) : m.invoke(this, argument)); }
        catch (InvocationTargetException e) { throw (Exception)e.getCause(); }
    throw new NoSuchMethodException(name);
  }

////////////////////////////////////////////////////////////////
// Links: this component is the target
////////////////////////////////////////////////////////////////

  public BLink linkTo(BComponent source, Property sourceSlot, Property targetSlot)
  {
    BLink link = new BLink(source, sourceSlot, this, targetSlot);
    source.links.add(link);
    return link;
  }

  public void removeLink(BLink link) { link.source.links.remove(link); }

  private final Map<String, Property> properties = new LinkedHashMap<>();
  private final Map<String, Object> values = new LinkedHashMap<>();
  private final Map<String, Integer> flags = new HashMap<>();
  private final List<BLink> links = new ArrayList<>();
  private BComponent parent;
  private volatile boolean running;
}
