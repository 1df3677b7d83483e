// Stand-in of the host framework: a folder of points under a device's points extension.
package com.tridium.ndriver.point;

import com.tridium.ndriver.BNDevice;
import javax.baja.agent.AgentList;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class BNPointFolder extends BComponent
{
  public BNDevice getDevice() { return getAncestor(BNDevice.class); }

  public AgentList getAgents(Context cx) { return new AgentList("ndriver:NPointManager"); }
}
