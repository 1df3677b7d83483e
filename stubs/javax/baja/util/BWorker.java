// Stand-in of the host framework: a component whose one thread runs posted work in order while it
// runs.
package javax.baja.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.baja.sys.BComponent;

public class BWorker extends BComponent
{
  public void started() { executor = Executors.newSingleThreadExecutor(); }

  public void stopped() { executor.shutdown(); }

  public void postAsync(Runnable work)
  {
    if (executor == null) throw new IllegalStateException("worker not started");
    executor.execute(work);
  }

  private volatile ExecutorService executor;
}
