/*
 * A station network takes 25 devices without fault. The 26th is faulted with the
 * exceededDeviceLimit text and stays faulted after a ping. Its connect throws the
 * IllegalStateException the test expects.
 */
package com.norderio.mqttClientDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.baja.status.BStatus;

import org.junit.Test;

// In a JVM of its own (surefire reuseForks=false): the device count of a station never goes down.
public class DeviceLimitTest
{
  @Test(expected = IllegalStateException.class)
  public void theTwentySixthDeviceIsFaultedAndRefused()
  {
    BAbstractMqttDriverNetwork network = BrokerTestSupport.network();
    network.getParent().start();
    for (int i = 0; i < 25; i++) {
      network.add("device" + i, new BAbstractMqttDriverDevice());
      assertFalse(network.getChildren(BAbstractMqttDriverDevice.class)[i].isFault());
    }
    BAbstractMqttDriverDevice device = new BAbstractMqttDriverDevice();
    network.add("device25", device);
    assertEquals(BStatus.fault, device.getStatus());
    assertEquals(BAbstractMqttDriverDevice.lex.get("exceededDeviceLimit"), device.getFaultCause());
    device.ping();
    assertEquals(BStatus.fault, device.getStatus());
    // The test passes only if this call throws; a normal return fails it.
    device.connect();
  }
}
