// Stand-in of the host framework: a property slot and its default value.
package javax.baja.sys;

public class Property extends Slot
{
  Property(String name, int flags, Object defaultValue)
  {
    super(flags);
    this.name = name;
    this.defaultValue = defaultValue;
  }

  // A component default is made anew for each instance; simple values are shared.
  Object copyDefault()
  {
    if (!(defaultValue instanceof BComponent)) return defaultValue;
    try { return defaultValue.getClass().getDeclaredConstructor().newInstance(); }
    catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }

  private final Object defaultValue;
}
