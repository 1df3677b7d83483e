// Stand-in of the host framework: the type registry and the licence manager.
package javax.baja.sys;

import java.util.HashMap;
import java.util.Map;
import javax.baja.license.LicenseManager;

public final class Sys
{
  public static synchronized Type loadType(Class<?> cls)
  {
    Type type = types.get(cls);
    if (type == null) { type = new Type(cls); types.put(cls, type); }
    return type;
  }

  public static LicenseManager getLicenseManager() { return licenseManager; }

  private static final Map<Class<?>, Type> types = new HashMap<>();
  private static final LicenseManager licenseManager = new LicenseManager();
}
