// Stand-in of the host framework: an action slot; flag 16 makes it asynchronous (posted).
package javax.baja.sys;

public class Action extends Slot
{
  Action(int flags) { super(flags); }
}
