// Stand-in of the host framework: a control point's extension that reads its value from a driver.
package javax.baja.driver.point;

import com.tridium.ndriver.BNDevice;
import javax.baja.control.BControlPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public abstract class BProxyExt extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public static final Property status = newProperty(1, BStatus.ok, null);
  public BStatus getStatus() { return get(status); }

  public static final Property faultCause = newProperty(1, "", null);
  public String getFaultCause() { return getString(faultCause); }

  public BControlPoint getParentPoint() { return (BControlPoint)getParent(); }

  public BComponent getDevice()
  {
    BComponent c = getParent();
    while (c != null && !(c instanceof BNDevice)) c = c.getParent();
    return c;
  }

  // A value read from the driver becomes the point's output.
  public void readOk(BStatusValue value)
  {
    set(status, BStatus.ok, null);
    setString(faultCause, "", null);
    getParentPoint().set(BControlPoint.out, value, null);
  }

  public void readFail(String cause)
  {
    set(status, BStatus.fault, null);
    setString(faultCause, cause, null);
  }

  public abstract Type getDeviceExtType();
  public abstract BReadWriteMode getMode();
  public abstract void readSubscribed(Context cx) throws Exception;
  public abstract void readUnsubscribed(Context cx) throws Exception;
  public abstract boolean write(Context cx) throws Exception;
}
