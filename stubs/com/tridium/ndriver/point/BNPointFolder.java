// Stand-in of the host framework: a folder of points under a device's points extension.
package com.tridium.ndriver.point;

import com.tridium.ndriver.BNDevice;
import javax.baja.agent.AgentList;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class BNPointFolder extends BComponent
{
  public BNDevice getDevice()
  {
    BComponent c = getParent();
    while (c != null && !(c instanceof BNDevice)) c = c.getParent();
    return (BNDevice)c;
  }

  public AgentList getAgents(Context cx) { return new AgentList("ndriver:NPointManager"); }
}
