// Stand-in of the host framework: a control point with an output and a proxy extension that ties it
// to a driver.
package javax.baja.control;

import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public abstract class BControlPoint extends BComponent
{
  public static final Property out = newProperty(1, null, null);
  public BStatusValue getOut() { return get(out); }

  public static final Property proxyExt = newProperty(0, null, null);
  public BProxyExt getProxyExt() { return get(proxyExt); }
  public void setProxyExt(BProxyExt v) { set(proxyExt, v, null); }

  public boolean isWritablePoint() { return false; }

  // Where a point may go is its proxy extension's call.
  public boolean isParentLegal(BComponent parent)
  {
    return getProxyExt() == null || getProxyExt().isParentLegal(parent);
  }
}
