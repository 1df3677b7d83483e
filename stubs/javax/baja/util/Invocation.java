// Stand-in of the host framework: an action invocation that a worker runs later.
package javax.baja.util;

import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public class Invocation implements Runnable
{
  public Invocation(BComponent target, Action action, BValue argument, Context cx)
  {
    this.target = target;
    this.action = action;
    this.argument = argument;
    this.cx = cx;
  }

  public void run()
  {
    try { target.doInvoke(action, argument, cx); }
    catch (Exception e) { Logger.getLogger("sys.invocation").log(Level.WARNING, action.getName() + " failed", e); }
  }

  private final BComponent target;
  private final Action action;
  private final BValue argument;
  private final Context cx;
}
