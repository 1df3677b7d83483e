// Stand-in of the host framework: whether a proxy extension only reads or also writes.
package javax.baja.driver.point;

import javax.baja.sys.BFrozenEnum;

public final class BReadWriteMode extends BFrozenEnum
{
  public static final BReadWriteMode readonly = new BReadWriteMode(0, "readonly");
  public static final BReadWriteMode readWrite = new BReadWriteMode(1, "readWrite");

  private BReadWriteMode(int ordinal, String tag) { super(ordinal, tag); }
}
