package com.norderio.mqttClientDriver.proxyExt.subscribers;

import com.norderio.mqttClientDriver.clients.MqttClientValidations;
import com.norderio.mqttClientDriver.proxyExt.BMqttClientAbstractProxyExt;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The proxy extension of a point that takes its value from the messages on an MQTT topic.
 * Flag bit 1 on the topic marks it subscribed: the device then re-subscribes it on each connect.
 */
@NiagaraType
@NiagaraActions
({
  // Both actions are posted to the network's worker through post().
  @NiagaraAction(name = "subscribe", flags = 16),
  @NiagaraAction(name = "unsubscribe", flags = 16)
})
public class BMqttClientAbstractSubscriberPoint extends BMqttClientAbstractProxyExt
{
  public static final Action subscribe = newAction(16, null);
  public void subscribe() { invoke(subscribe, null, null); }

  public static final Action unsubscribe = newAction(16, null);
  public void unsubscribe() { invoke(unsubscribe, null, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMqttClientAbstractSubscriberPoint.class);

  // Reads 1 once subscribed and 0 after unsubscribe.
  public int getFlagsOfTopic()
  {
    return getFlags(topic);
  }

  // Topic and QoS are locked only after the client's subscribe returns; a refusal or a thrown
  // exception leaves them unlocked, so the device does not re-subscribe the topic on connect.
  public void doSubscribe() throws Exception
  {
    if (!MqttClientValidations.getMqttClientValidationsInstance().validateSubscribeParams(this)) {
      return;
    }
    nMqttClient.subscribe(getTopic(), getQoS().getOrdinal());
    setFlags(topic, 1);
    setFlags(qoS, 1);
  }

  // While disconnected there is no subscription to end; the topic is unlocked all the same.
  public void doUnsubscribe() throws Exception
  {
    if (nMqttClient != null && nMqttClient.isConnected()) {
      nMqttClient.unSubscribe(getTopic());
    }
    setFlags(topic, 0);
    setFlags(qoS, 0);
  }

  // Takes the text of a message into the parent point; text the point cannot hold faults it.
  public void messageArrived(String text)
  {
    BControlPoint point = getParentPoint();
    if (point instanceof BNumericPoint) {
      try {
        // Whitespace around the number is trimmed, e.g. " 21.5\n" reads 21.5; "NaN" and "Infinity"
        // also parse.
        readOk(new BStatusNumeric(Double.parseDouble(text.trim())));
      } catch (NumberFormatException e) {
        readFail(lex.getText("cannotReadMessage", new Object[]{text}));
      }
    } else if (point instanceof BBooleanPoint) {
      // Boolean text must match exactly, with no trimming.
      if (BOOLEAN_TRUE.equals(text) || BOOLEAN_FALSE.equals(text)) {
        readOk(new BStatusBoolean(BOOLEAN_TRUE.equals(text)));
      } else {
        readFail(lex.getText("cannotReadMessage", new Object[]{text}));
      }
    } else {
      // Every other point type, not only string points, takes the raw text.
      readOk(new BStatusString(text));
    }
  }

  // Links the parent point's out to the slot named by localPointSlot on the localPoint component,
  // in place of the link made before.
  @Override
  protected boolean addLink()
  {
    // The earlier link is removed even when the new target cannot be resolved, so a false return
    // leaves no link at all.
    if (link != null) {
      link.getTarget().removeLink(link);
      link = null;
    }
    // A null localPoint ord, or a target without the named slot, returns false.
    BComponent target = getLocalPoint().isNull() ? null : (BComponent)getLocalPoint().get(this);
    Property slot = target == null ? null : target.getProperty(getLocalPointSlot().getTag());
    if (slot == null) {
      return false;
    }
    link = target.linkTo(getParentPoint(), BControlPoint.out, slot);
    return true;
  }

  private BLink link;
}
