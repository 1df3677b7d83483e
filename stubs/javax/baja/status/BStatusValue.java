// Stand-in of the host framework: a control point's output value. Here values are always ok; a read fault
// shows on the proxy extension.
package javax.baja.status;

import javax.baja.sys.BValue;

public abstract class BStatusValue extends BValue {}
