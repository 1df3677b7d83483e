// Stand-in of the host framework: a driver network. It checks its licence feature when it starts;
// this station has no licence, so the network faults itself with the refusal as cause.
package com.tridium.ndriver;

import javax.baja.agent.AgentList;
import javax.baja.license.Feature;
import javax.baja.driver.BDriverComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public abstract class BNNetwork extends BDriverComponent
{
  public void started() throws Exception
  {
    try
    {
      Feature feature = getLicenseFeature();
      if (feature != null) feature.check();
    }
    catch (RuntimeException e)
    {
      fault(e.getMessage());
    }
  }

  public Feature getLicenseFeature() { return null; }

  public AgentList getAgents(Context cx) { return new AgentList("ndriver:NDeviceManager"); }

  public abstract String getNetworkName();
  public abstract Type getDeviceFolderType();
  public abstract Type getDeviceType();
}
