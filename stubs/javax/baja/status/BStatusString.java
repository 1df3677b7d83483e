// Stand-in of the host framework: a String value with status ok.
package javax.baja.status;

public final class BStatusString extends BStatusValue
{
  public BStatusString(String value) { this.value = value; }

  public String getValue() { return value; }
  public String toString() { return String.valueOf(value); }

  private final String value;
}
