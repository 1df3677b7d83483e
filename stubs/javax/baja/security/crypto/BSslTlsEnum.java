// Stand-in of the host framework: the SSL/TLS protocol versions.
package javax.baja.security.crypto;

import javax.baja.sys.BFrozenEnum;

public final class BSslTlsEnum extends BFrozenEnum
{
  public static final BSslTlsEnum tlsv1 = new BSslTlsEnum(0, "tlsv1");
  public static final BSslTlsEnum tlsv1_1 = new BSslTlsEnum(1, "tlsv1_1");
  public static final BSslTlsEnum tlsv1_2 = new BSslTlsEnum(2, "tlsv1_2");
  public static final BSslTlsEnum tlsv1_3 = new BSslTlsEnum(3, "tlsv1_3");

  private BSslTlsEnum(int ordinal, String tag) { super(ordinal, tag); }
}
