// Stand-in of the host framework: a control point's extension that reads its value from a driver.
package javax.baja.driver.point;

import com.tridium.ndriver.BNDevice;
import javax.baja.control.BControlPoint;
import javax.baja.driver.BDriverComponent;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public abstract class BProxyExt extends BDriverComponent
{
  public BControlPoint getParentPoint() { return (BControlPoint)getParent(); }

  public BComponent getDevice() { return getAncestor(BNDevice.class); }

  // A value read from the driver becomes the point's output.
  public void readOk(BStatusValue value)
  {
    set(status, BStatus.ok, null);
    setString(faultCause, "", null);
    getParentPoint().set(BControlPoint.out, value, null);
  }

  public void readFail(String cause) { fault(cause); }

  public abstract Type getDeviceExtType();
  public abstract BReadWriteMode getMode();
  public abstract void readSubscribed(Context cx) throws Exception;
  public abstract void readUnsubscribed(Context cx) throws Exception;
  public abstract boolean write(Context cx) throws Exception;
}
