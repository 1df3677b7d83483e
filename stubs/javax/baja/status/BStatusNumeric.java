// Stand-in of the host framework: a double value with status ok.
package javax.baja.status;

public final class BStatusNumeric extends BStatusValue
{
  public BStatusNumeric(double value) { this.value = value; }

  public double getValue() { return value; }
  public String toString() { return String.valueOf(value); }

  private final double value;
}
