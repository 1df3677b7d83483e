// Stand-in of the host framework: a device's extension that holds its points.
package javax.baja.driver.point;

import com.tridium.ndriver.BNDevice;
import javax.baja.agent.AgentList;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public abstract class BPointDeviceExt extends BComponent
{
  /**
   * Plain component here; the host framework returns a device.
   */
  public BComponent getDevice() { return getParent(); }

  public BComponent getNetwork() { return ((BNDevice)getDevice()).getNetwork(); }

  public AgentList getAgents(Context cx) { return new AgentList("ndriver:NPointManager"); }

  public abstract Type getDeviceType();
  public abstract Type getPointFolderType();
  public abstract Type getProxyExtType();
}
