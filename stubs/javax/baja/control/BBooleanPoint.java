// Stand-in of the host framework: a read-only control point of boolean values.
package javax.baja.control;

public class BBooleanPoint extends BControlPoint {}
