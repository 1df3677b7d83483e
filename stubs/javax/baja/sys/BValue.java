// Stand-in of the host framework: an object that can be the value of a slot.
package javax.baja.sys;

public class BValue extends BObject {}
