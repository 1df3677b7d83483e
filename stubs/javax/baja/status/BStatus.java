// Stand-in of the host framework: the status of a device, point or value.
package javax.baja.status;

import javax.baja.sys.BValue;

public final class BStatus extends BValue
{
  public static final BStatus ok = new BStatus("ok"), fault = new BStatus("fault"), down = new BStatus("down");

  private BStatus(String name) { this.name = name; }

  public boolean isFault() { return this == fault; }
  public String toString() { return name; }

  private final String name;
}
