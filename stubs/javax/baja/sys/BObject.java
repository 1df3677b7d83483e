// Stand-in of the host framework: the root of every host object.
package javax.baja.sys;

public class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }
}
