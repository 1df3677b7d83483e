// Stand-in of the host framework: the licence manager of a station without a licence.
package javax.baja.license;

public final class LicenseManager
{
  public Feature getFeature(String vendor, String name) { return new Feature(vendor, name); }
}
