/*
 * Checks the network against the running broker: the licence fault, enabling and disabling, device
 * removal, client ID uniqueness within a network, where devices and folders may be added, and that
 * the manager views are gone from the agent lists.
 */
package com.norderio.mqttClientDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norderio.mqttClientDriver.point.BMqttClientDriverPointFolder;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;

import org.junit.Test;

public class NetworkTest extends BrokerTestSupport
{
  @Test
  public void networkConnectsAndDisconnectsItsDevicesWithTheLicenceRefused() throws Exception
  {
    BAbstractMqttDriverNetwork network = network();
    BAbstractMqttDriverDevice device = device();
    BAbstractMqttDriverDevice disabled = device();
    disabled.setEnabled(false);
    network.add("device", device);
    network.add("disabled", disabled);
    network.getParent().start();

    // The network faults for lack of a licence, yet its enabled device still connects and the
    // disabled one does not.
    assertEquals(BStatus.fault, network.getStatus());
    assertTrue(network.getFaultCause().contains("not licensed"));
    assertEquals(CONNECTED, device.getStatusMessage());
    assertFalse(disabled.isClientConnectedToBroker());

    // Network enable and disable act synchronously, without a drain. Re-enabling reconnects only
    // the enabled device.
    network.setEnabled(false);
    assertFalse(device.isClientConnectedToBroker());
    await(() -> !brokerHas(device.getClientID()));
    network.setEnabled(true);
    assertTrue(device.isClientConnectedToBroker());
    assertFalse(disabled.isClientConnectedToBroker());

    // Removing a device disconnects it at once; the broker may drop the client later.
    network.remove("device");
    assertFalse(device.isClientConnectedToBroker());
    await(() -> !brokerHas(device.getClientID()));
  }

  @Test
  public void aClientIdConnectedInTheNetworkIsRefused() throws Exception
  {
    BAbstractMqttDriverNetwork network = network();
    BAbstractMqttDriverDevice first = device(), second = device();
    first.setClientID("same");
    second.setClientID("same");
    network.add("first", first);
    network.add("second", second);
    network.getParent().start();
    // The device added first connects; the second finds its client ID already connected in the
    // network and is refused with clientIdExists.
    assertEquals(CONNECTED, first.getStatusMessage());
    assertEquals(BAbstractMqttDriverDevice.lex.get("clientIdExists"), second.getStatusMessage());
    assertFalse(second.isClientConnectedToBroker());
  }

  @Test
  public void devicesAndFoldersNestOnlyInTheNetworkAndDeviceFolders()
  {
    BAbstractMqttDriverNetwork network = network();
    BAbstractMqttDriverDeviceFolder folder = new BAbstractMqttDriverDeviceFolder();
    network.add("folder", folder);
    folder.add("inner", new BAbstractMqttDriverDeviceFolder());
    folder.add("device", new BAbstractMqttDriverDevice());
    assertEquals(network, folder.getMqttClientDriverNetwork());
    // The station root refuses both devices and device folders, and a point folder refuses
    // devices.
    refused(network.getParent(), new BAbstractMqttDriverDevice());
    refused(network.getParent(), new BAbstractMqttDriverDeviceFolder());
    refused(new BMqttClientDriverPointFolder(), new BAbstractMqttDriverDevice());
  }

  /**
   * Expects add to throw IllegalArgumentException and the rejected child to stay without a parent.
   */
  static void refused(BComponent parent, BComponent child)
  {
    try {
      parent.add("child", child);
      fail("added under " + parent);
    } catch (IllegalArgumentException expected) {
      assertEquals(null, child.getParent());
    }
  }

  @Test
  public void managerViewsAreDropped()
  {
    BAbstractMqttDriverDevice device = new BAbstractMqttDriverDevice();
    // None of the network, the device's points or a point folder lists the driver framework's
    // device or point manager view.
    assertFalse(network().getAgents(null).contains("ndriver:NDeviceManager"));
    assertFalse(device.getPoints().getAgents(null).contains("ndriver:NPointManager"));
    assertFalse(new BMqttClientDriverPointFolder().getAgents(null).contains("ndriver:NPointManager"));
  }
}
