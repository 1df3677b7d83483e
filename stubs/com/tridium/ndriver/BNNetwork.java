// Stand-in of the host framework: a driver network. It checks its licence feature when it starts;
// this station has no licence, so the network faults itself with the refusal as cause.
package com.tridium.ndriver;

import javax.baja.agent.AgentList;
import javax.baja.license.Feature;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public abstract class BNNetwork extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public static final Property status = newProperty(1, BStatus.ok, null);
  public BStatus getStatus() { return get(status); }

  public static final Property faultCause = newProperty(1, "", null);
  public String getFaultCause() { return getString(faultCause); }

  public void started() throws Exception
  {
    try
    {
      Feature feature = getLicenseFeature();
      if (feature != null) feature.check();
    }
    catch (RuntimeException e)
    {
      setString(faultCause, e.getMessage(), null);
      set(status, BStatus.fault, null);
    }
  }

  public Feature getLicenseFeature() { return null; }

  public AgentList getAgents(Context cx) { return new AgentList("ndriver:NDeviceManager"); }

  public abstract String getNetworkName();
  public abstract Type getDeviceFolderType();
  public abstract Type getDeviceType();
}
