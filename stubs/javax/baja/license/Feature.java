// Stand-in of the host framework: a licensed feature. This station holds no licence, so every
// check refuses.
package javax.baja.license;

public final class Feature
{
  Feature(String vendor, String name)
  {
    this.vendor = vendor;
    this.name = name;
  }

  public void check()
  {
    throw new SecurityException("feature " + vendor + ":" + name + " is not licensed");
  }

  private final String vendor, name;
}
