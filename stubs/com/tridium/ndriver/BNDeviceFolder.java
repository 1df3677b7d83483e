// Stand-in of the host framework: a folder of devices in a network.
package com.tridium.ndriver;

import javax.baja.sys.BComponent;

public class BNDeviceFolder extends BComponent
{
  public BNNetwork getNetwork() { return getAncestor(BNNetwork.class); }
}
