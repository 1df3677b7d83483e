// Stand-in of the host framework: an enumeration value over a range given at run time.
package javax.baja.sys;

public final class BDynamicEnum extends BValue
{
  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range); }

  private BDynamicEnum(int ordinal, BEnumRange range)
  {
    this.ordinal = ordinal;
    this.range = range;
  }

  public String getTag() { return range.getTag(ordinal); }

  private final int ordinal;
  private final BEnumRange range;
}
