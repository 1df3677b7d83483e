// Stand-in of the host framework: a value with its status, as a control point's output.
package javax.baja.status;

import javax.baja.sys.BValue;

public abstract class BStatusValue extends BValue
{
  public BStatus getStatus() { return BStatus.ok; }
}
