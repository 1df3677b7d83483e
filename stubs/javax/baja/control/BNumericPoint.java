// Stand-in of the host framework: a read-only control point of numeric values.
package javax.baja.control;

public class BNumericPoint extends BControlPoint {}
