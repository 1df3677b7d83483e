// Stand-in of the host framework: a driver device with status, fault cause and a ping action. A
// configuration fault outlasts any ping.
package com.tridium.ndriver;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public abstract class BNDevice extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public static final Property status = newProperty(1, BStatus.ok, null);
  public BStatus getStatus() { return get(status); }

  public static final Property faultCause = newProperty(1, "", null);
  public String getFaultCause() { return getString(faultCause); }

  public static final Action ping = newAction(0, null);
  public void ping() { invoke(ping, null, null); }
  public void doPing() {}

  public void pingOk() { if (!isFault()) set(status, BStatus.ok, null); }
  public void pingFail(String cause) { if (!isFault()) set(status, BStatus.down, null); }

  public void configFatal(String cause)
  {
    setString(faultCause, cause, null);
    set(status, BStatus.fault, null);
  }

  public boolean isFault() { return getStatus().isFault(); }
  public boolean isDisabled() { return !getEnabled(); }

  public BNNetwork getNetwork()
  {
    BComponent c = getParent();
    while (c != null && !(c instanceof BNNetwork)) c = c.getParent();
    return (BNNetwork)c;
  }

  public abstract Type getNetworkType();
}
