// Stand-in of the host framework: a fixed enumeration whose values are singletons.
package javax.baja.sys;

public abstract class BFrozenEnum extends BValue
{
  protected BFrozenEnum(int ordinal, String tag)
  {
    this.ordinal = ordinal;
    this.tag = tag;
  }

  public int getOrdinal() { return ordinal; }
  public String toString() { return tag; }

  private final int ordinal;
  private final String tag;
}
