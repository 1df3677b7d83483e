/*
 * Checks subscriber proxy extensions of MQTT driver points against the broker that
 * BrokerTestSupport provides. Each test gives points a subscriber extension and puts them under
 * the device's points extension. It then calls subscribe and drains the network before it checks
 * status messages or flags. The topic slot's instance flag serves as the subscribed marker: 1
 * after a subscribe that went through, 0 after a refusal or an unsubscribe. Messages go out
 * through publish, and the tests wait for them with await instead of asserting at once.
 */
package com.norderio.mqttClientDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norderio.mqttClientDriver.point.BMqttClientDriverPointDeviceExt;
import com.norderio.mqttClientDriver.point.BMqttClientDriverPointFolder;
import com.norderio.mqttClientDriver.proxyExt.subscribers.BMqttClientAbstractSubscriberPoint;

import java.util.List;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.LocalizableRuntimeException;

import org.junit.Before;
import org.junit.Test;

public class SubscriberTest extends BrokerTestSupport
{
  private BAbstractMqttDriverNetwork network;
  private BAbstractMqttDriverDevice device;

  @Before
  public void startStation()
  {
    network = network();
    device = device();
    network.add("device", device);
    // Starting the network's parent runs started and then atSteadyState down the whole tree, so
    // the network and device are running before any test adds points; points added later are
    // started as they are added.
    network.getParent().start();
  }

  /**
   * The topic is set before the point is placed in the tree, so the extension already carries it
   * when the point is added.
   */
  private static BMqttClientAbstractSubscriberPoint subscriber(BControlPoint point, String topic)
  {
    BMqttClientAbstractSubscriberPoint subscriber = new BMqttClientAbstractSubscriberPoint();
    subscriber.setTopic(topic);
    point.setProxyExt(subscriber);
    return subscriber;
  }

  /**
   * Draining after the subscribe calls lets the caller's assertions see their outcome on the
   * device and flags.
   */
  private void subscribe(BMqttClientAbstractSubscriberPoint... subscribers) throws Exception
  {
    for (BMqttClientAbstractSubscriberPoint subscriber : subscribers) {
      subscriber.subscribe();
    }
    drain(network);
  }

  @Test
  public void subscribeRefusesAnEmptyTopicOrNoConnectionAndIsRenewedOnConnect() throws Exception
  {
    BStringPoint point = new BStringPoint();
    // An empty topic must leave the device's status message at topicEmpty and the subscribed flag
    // at 0.
    BMqttClientAbstractSubscriberPoint subscriber = subscriber(point, "");
    device.getPoints().add("point", point);
    subscribe(subscriber);
    assertEquals(BAbstractMqttDriverDevice.lex.get("topicEmpty"), device.getStatusMessage());
    assertEquals(0, subscriber.getFlagsOfTopic());

    subscriber.setTopic("plain");
    device.disconnect();
    // With a topic but no connection the refusal is notConnected, and the flag stays 0.
    subscribe(subscriber);
    assertEquals(BAbstractMqttDriverDevice.lex.get("notConnected"), device.getStatusMessage());
    assertEquals(0, subscriber.getFlagsOfTopic());

    device.connect();
    subscribe(subscriber);
    // Once connected the flag becomes 1, and the qoS slot flag is 1 as well.
    assertEquals(1, subscriber.getFlagsOfTopic());
    assertEquals(1, subscriber.getFlags(BMqttClientAbstractSubscriberPoint.qoS));
    // Reconnecting without calling subscribe again must still deliver "again", so the subscription
    // is renewed on connect.
    device.disconnect();
    device.connect();
    drain(network);
    publish("plain", "again");
    await(() -> point.getOut() != null && "again".equals(point.getOut().toString()));

    subscriber.unsubscribe();
    drain(network);
    assertEquals(0, subscriber.getFlagsOfTopic());
    publish("plain", "not heard");
    // The sleep gives an unwanted message time to arrive; the point must still read "again" after
    // unsubscribe.
    Thread.sleep(300);
    assertEquals("again", point.getOut().toString());
  }

  @Test
  public void messagesSetNumericBooleanAndStringPoints() throws Exception
  {
    BNumericPoint number = new BNumericPoint();
    BBooleanPoint flag = new BBooleanPoint();
    BStringPoint text = new BStringPoint(), disabled = new BStringPoint();
    BMqttClientAbstractSubscriberPoint numberIn = subscriber(number, "site/+/temp");
    // Both published topics match site/#, so text receives both messages, while site/+/temp
    // matches only site/a/temp.
    BMqttClientAbstractSubscriberPoint flagIn = subscriber(flag, "site/on"), textIn = subscriber(text, "site/#");
    BMqttClientAbstractSubscriberPoint disabledIn = subscriber(disabled, "site/#");
    // A disabled extension with the same site/# topic must receive nothing, so disabled.out stays
    // null.
    disabledIn.setEnabled(false);
    device.getPoints().add("number", number);
    device.getPoints().add("flag", flag);
    device.getPoints().add("text", text);
    device.getPoints().add("disabled", disabled);
    subscribe(numberIn, flagIn, textIn, disabledIn);

    publish("site/a/temp", "21.5");
    publish("site/on", "true");
    // Waiting until text reads "true" means the second publish has been delivered; only then is
    // flag checked.
    await(() -> number.getOut() != null && text.getOut() != null && "true".equals(text.getOut().toString()));
    assertEquals(21.5, ((BStatusNumeric)number.getOut()).getValue(), 0);
    assertTrue(((BStatusBoolean)flag.getOut()).getValue());
    assertNull(disabled.getOut());

    // "warm" is not a number, so the number extension faults with cannotReadMessage, the point
    // keeps 21.5 and the client stays connected.
    publish("site/b/temp", "warm");
    await(() -> numberIn.getStatus().isFault());
    assertEquals(BAbstractMqttDriverDevice.lex.getText("cannotReadMessage", new Object[]{"warm"}), numberIn.getFaultCause());
    assertEquals(21.5, ((BStatusNumeric)number.getOut()).getValue(), 0);
    assertTrue(device.isClientConnectedToBroker());
  }

  @Test
  public void pointsGoOnlyUnderThePointsAndGetTheClientWhereverTheyAre() throws Exception
  {
    BStringPoint misplaced = new BStringPoint();
    subscriber(misplaced, "x");
    try {
      // A point is refused directly under the device: it is legal only below the points extension.
      device.add("misplaced", misplaced);
      fail();
    } catch (LocalizableRuntimeException e) {
      assertEquals(BAbstractMqttDriverDevice.lex.get("illegalParentForPoint"), e.getMessage());
    }
    NetworkTest.refused(device, new BMqttClientDriverPointFolder());

    // Two nested folders show that a point several levels below the points extension still
    // subscribes.
    BMqttClientDriverPointFolder folder = new BMqttClientDriverPointFolder(), inner = new BMqttClientDriverPointFolder();
    device.getPoints().add("folder", folder);
    folder.add("inner", inner);
    BStringPoint later = new BStringPoint();
    BMqttClientAbstractSubscriberPoint laterIn = subscriber(later, "later");
    inner.add("later", later);
    subscribe(laterIn);
    assertEquals(1, laterIn.getFlagsOfTopic());

    BStringPoint nested = new BStringPoint();
    BMqttClientAbstractSubscriberPoint nestedIn = subscriber(nested, "nested");
    // This point is added while the device is disconnected, and it subscribes once the connection
    // is back.
    device.disconnect();
    drain(network);
    inner.add("nested", nested);
    device.connect();
    subscribe(nestedIn);
    assertEquals(1, nestedIn.getFlagsOfTopic());
  }

  @Test
  public void theValueIsLinkedToTheLocalPointSlot() throws Exception
  {
    BStringPoint local = new BStringPoint(), other = new BStringPoint(), point = new BStringPoint();
    network.getParent().add("local", local);
    network.getParent().add("other", other);
    BMqttClientAbstractSubscriberPoint subscriber = subscriber(point, "linked");
    device.getPoints().add("point", point);
    // The single-tag range, out at ordinal 0, picks which slot of the local point receives each
    // value.
    subscriber.setLocalPointSlot(BDynamicEnum.make(0, BEnumRange.make(new String[]{"out"})));
    subscriber.setLocalPoint(BOrd.make("slot:/local"));
    subscribe(subscriber);
    publish("linked", "one");
    await(() -> local.getOut() != null && "one".equals(local.getOut().toString()));

    // Retargeting the ord moves later messages to the other point, and the earlier target keeps
    // "one".
    subscriber.setLocalPoint(BOrd.make("slot:/other"));
    publish("linked", "two");
    await(() -> other.getOut() != null && "two".equals(other.getOut().toString()));
    assertEquals("one", local.getOut().toString());

    // With BOrd.NULL the value falls back to the subscriber's own point.
    subscriber.setLocalPoint(BOrd.NULL);
    publish("linked", "three");
    await(() -> "three".equals(point.getOut().toString()));
    assertEquals("two", other.getOut().toString());
  }

  @Test
  public void subscribedPointsAreFoundByExactOrWildcardTopic()
  {
    BMqttClientDriverPointDeviceExt points = device.getPoints();
    String[] topics = {"a/b/c", "a/b/c", "a/+/c", "a/#", "a/+", "b/c", "a/b/c/d"};
    for (int i = 0; i < topics.length; i++) {
      BStringPoint point = new BStringPoint();
      subscriber(point, topics[i]);
      points.add("p" + i, point);
      // Only the last subscriber, a/b/c/d, gets topic flag 0, so it counts as not subscribed.
      point.getProxyExt().setFlags(BMqttClientAbstractSubscriberPoint.topic, i == topics.length - 1 ? 0 : 1);
    }
    // Two points share "a/b/c", yet the exact lookup yields one, p0.
    List<BMqttClientAbstractSubscriberPoint> exact = points.findThePointTopicIsSubscribedTo("a/b/c", true);
    assertEquals(1, exact.size());
    assertEquals("p0", exact.get(0).getParentPoint().getName());
    // Four entries match a/b/c: p0, p1, a/+/c and a/#. a/+ covers one level only, b/c has another
    // root, and a/b/c/d is unflagged.
    List<BMqttClientAbstractSubscriberPoint> matches = points.findThePointTopicIsSubscribedTo("a/b/c", false);
    assertEquals(4, matches.size());
    assertFalse(matches.stream().anyMatch(s -> s.getTopic().equals("a/+") || s.getTopic().equals("b/c")));
    // a/+/c needs three levels, so it cannot match the two-level a/b.
    assertTrue(points.findThePointTopicIsSubscribedTo("a/b", false).stream().noneMatch(s -> s.getTopic().equals("a/+/c")));
  }
}
