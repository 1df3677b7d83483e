// Stand-in of the host framework: a read-only control point of string values.
package javax.baja.control;

public class BStringPoint extends BControlPoint {}
