// Stand-in of the host framework: the enabled flag, status and fault cause that driver networks,
// devices and proxy extensions each have.
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public abstract class BDriverComponent extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public static final Property status = newProperty(1, BStatus.ok, null);
  public BStatus getStatus() { return get(status); }

  public static final Property faultCause = newProperty(1, "", null);
  public String getFaultCause() { return getString(faultCause); }

  protected void fault(String cause)
  {
    setString(faultCause, cause, null);
    set(status, BStatus.fault, null);
  }
}
