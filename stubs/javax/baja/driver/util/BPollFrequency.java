// Stand-in of the host framework: how often a device is polled.
package javax.baja.driver.util;

import javax.baja.sys.BFrozenEnum;

public final class BPollFrequency extends BFrozenEnum
{
  public static final BPollFrequency normal = new BPollFrequency(1, "normal");

  private BPollFrequency(int ordinal, String tag) { super(ordinal, tag); }
}
