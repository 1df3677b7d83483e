// Stand-in of the host framework: a link that copies a source slot to a target slot on each change.
package javax.baja.sys;

public final class BLink extends BValue
{
  BLink(BComponent source, Property sourceSlot, BComponent target, Property targetSlot)
  {
    this.source = source;
    this.sourceSlot = sourceSlot;
    this.target = target;
    this.targetSlot = targetSlot;
  }

  public BComponent getTarget() { return target; }

  final BComponent source, target;
  final Property sourceSlot, targetSlot;
}
