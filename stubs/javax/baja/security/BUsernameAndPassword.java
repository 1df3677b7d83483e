// Stand-in of the host framework: a user name and password pair.
package javax.baja.security;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BUsernameAndPassword extends BComponent
{
  public static final Property username = newProperty(0, "", null);
  public String getUsername() { return getString(username); }
  public void setUsername(String v) { setString(username, v, null); }

  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  public BPassword getPassword() { return get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }
}
