// Stand-in of the host framework: a driver device with status, fault cause and a ping action. A
// configuration fault outlasts any ping.
package com.tridium.ndriver;

import javax.baja.driver.BDriverComponent;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.Type;

public abstract class BNDevice extends BDriverComponent
{
  public static final Action ping = newAction(0, null);
  public void ping() { invoke(ping, null, null); }
  public void doPing() {}

  public void pingOk() { if (!isFault()) set(status, BStatus.ok, null); }
  public void pingFail(String cause) { if (!isFault()) set(status, BStatus.down, null); }

  public void configFatal(String cause) { fault(cause); }

  public boolean isFault() { return getStatus().isFault(); }
  public boolean isDisabled() { return !getEnabled(); }

  public BNNetwork getNetwork() { return getAncestor(BNNetwork.class); }

  public abstract Type getNetworkType();
}
