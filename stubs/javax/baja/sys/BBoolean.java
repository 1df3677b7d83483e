// Stand-in of the host framework: the boolean value used as a facet.
package javax.baja.sys;

public final class BBoolean extends BValue
{
  public static final BBoolean TRUE = new BBoolean();

  private BBoolean() {}
}
