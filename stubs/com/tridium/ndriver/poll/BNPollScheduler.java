// Stand-in of the host framework: a network's poll scheduler; this driver polls nothing.
package com.tridium.ndriver.poll;

import javax.baja.sys.BComponent;

public class BNPollScheduler extends BComponent {}
