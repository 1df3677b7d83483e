// Stand-in of the host framework: a boolean value with status ok.
package javax.baja.status;

public final class BStatusBoolean extends BStatusValue
{
  public BStatusBoolean(boolean value) { this.value = value; }

  public boolean getValue() { return value; }
  public String toString() { return String.valueOf(value); }

  private final boolean value;
}
