/*
 * Drives devices against the real broker through started stations. Covers connect and disconnect
 * actions with pings, enabling and station stop, TLS with and without a login, the last will on a
 * dropped connection, and refused connects. Also checks how the connection type, will settings and
 * connected state reset settings and set their flags.
 */
package com.norderio.mqttClientDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norderio.mqttClientDriver.util.BMqttConnectionType;
import com.norderio.mqttClientDriver.util.BMqttQualityOfService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.baja.security.BPassword;
import javax.baja.security.crypto.BSslTlsEnum;
import javax.baja.status.BStatus;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;

public class DeviceTest extends BrokerTestSupport
{
  /**
   * Reads the expected status texts from the device lexicon, so the assertions follow lexicon
   * changes.
   */
  private static final String lex(String key) { return BAbstractMqttDriverDevice.lex.get(key); }

  // Starts a station with the device; it connects by itself at steady state.
  private static BAbstractMqttDriverDevice started(BAbstractMqttDriverDevice device)
  {
    // Each call builds a fresh station, so devices started by different calls never share a
    // network.
    BAbstractMqttDriverNetwork network = network();
    network.add("device", device);
    network.getParent().start();
    return device;
  }

  @Test
  public void connectActionRunsOnTheWorkerAndPingFollowsTheConnection() throws Exception
  {
    BAbstractMqttDriverDevice device = started(device());
    assertEquals(CONNECTED, device.getStatusMessage());
    String clientId = device.getClientID();
    assertFalse("client ID made at start", clientId.isEmpty());

    device.disconnect();
    // disconnect is only posted to the worker; drain waits for it to run before the status is
    // checked.
    drain(device.getMqttClientDriverNetwork());
    assertEquals(lex("disconnected"), device.getStatusMessage());
    assertEquals(BStatus.down, device.getStatus());
    // A ping while disconnected fails and keeps the device down.
    device.ping();
    assertEquals(lex("pingMessageFail"), device.getStatusMessage());

    device.connect();
    drain(device.getMqttClientDriverNetwork());
    assertTrue(device.isClientConnectedToBroker());
    // Asks the broker itself, not only the device's own view of the connection.
    assertTrue(brokerHas(clientId));
    device.ping();
    assertEquals(lex("pingMessageOk"), device.getStatusMessage());
    assertEquals(BStatus.ok, device.getStatus());

    // Disabling disconnects at once, with no drain. A connect posted while disabled leaves the
    // device disconnected.
    device.setEnabled(false);
    assertFalse(device.isClientConnectedToBroker());
    device.connect();
    drain(device.getMqttClientDriverNetwork());
    assertFalse("a disabled device does not connect", device.isClientConnectedToBroker());
    // Re-enabling posts a connect, so a drain is needed before the check.
    device.setEnabled(true);
    drain(device.getMqttClientDriverNetwork());
    assertTrue(device.isClientConnectedToBroker());

    // Stopping the station disconnects the device synchronously, but the broker may drop the
    // client a little later, hence the wait.
    device.getMqttClientDriverNetwork().getParent().stop();
    assertFalse(device.isClientConnectedToBroker());
    await(() -> !brokerHas(clientId));
  }

  @Test
  public void connectsOverTlsAnonymouslyAndWithACheckedLogin() throws Exception
  {
    BAbstractMqttDriverDevice anonymous = device();
    anonymous.setConnectionType(BMqttConnectionType.AnonymousOverSSL);
    anonymous.setSslVersion(BSslTlsEnum.tlsv1_2);
    // The TLS listener is on sslPort, not port.
    anonymous.setBrokerPort(sslPort);
    assertEquals(CONNECTED, started(anonymous).getStatusMessage());

    BAbstractMqttDriverDevice login = device();
    login.setConnectionType(BMqttConnectionType.UserLoginOverSSL);
    login.setSslVersion(BSslTlsEnum.tlsv1_2);
    login.setBrokerPort(sslPort);
    login.getUsernameAndPassword().setUsername("user");
    login.getUsernameAndPassword().setPassword(BPassword.make("wrong"));
    // The broker refuses the wrong password, so connect fails with couldNotConnect and the device
    // goes down.
    assertEquals(lex("couldNotConnect"), started(login).getStatusMessage());
    assertEquals(BStatus.down, login.getStatus());

    login.getUsernameAndPassword().setPassword(BPassword.make("secret"));
    // Once the password is right, a new connect on the same device succeeds.
    login.connect();
    drain(login.getMqttClientDriverNetwork());
    assertEquals(CONNECTED, login.getStatusMessage());
  }

  @Test
  public void brokerPublishesTheLastWillWhenTheConnectionDrops() throws Exception
  {
    BlockingQueue<String> wills = new ArrayBlockingQueue<>(1);
    MqttClient watcher = new MqttClient("tcp://localhost:" + port, "watcher", null);
    // The watcher subscribes to the will topic before the device connects, so the will cannot be
    // missed.
    watcher.connect();
    watcher.subscribe("will/device", (topic, message) -> wills.add(new String(message.getPayload(), "UTF-8")));

    BAbstractMqttDriverDevice device = device();
    device.setEnableLWT(true);
    device.setTopicForLWT("will/device");
    device.setMessageForLWT("gone");
    device.setRetainedForLWT(false);
    started(device);
    // The broker drops the device without an MQTT DISCONNECT. It therefore publishes the will, and
    // the device's client sees a lost connection.
    broker.disconnectClient(device.getClientID());

    assertEquals("gone", wills.poll(10, TimeUnit.SECONDS));
    // The loss is reported from the client's own thread, so the status message is polled.
    await(() -> lex("connectionLost").equals(device.getStatusMessage()));
    assertEquals(BStatus.down, device.getStatus());
    watcher.disconnect();
    watcher.close();
  }

  @Test
  public void refusedConnectsSayWhy() throws Exception
  {
    BAbstractMqttDriverDevice noAddress = device();
    noAddress.setBrokerIpAddress("");
    assertEquals(lex("brokerAddressEmpty"), started(noAddress).getStatusMessage());

    BAbstractMqttDriverDevice noBroker = device();
    // Nothing listens on a newly found free port, so the attempt passes validation and fails at
    // the socket.
    noBroker.setBrokerPort(freePort());
    assertEquals(lex("couldNotConnect"), started(noBroker).getStatusMessage());
    assertEquals(BStatus.down, noBroker.getStatus());
  }

  @Test
  public void settingsRulesFollowConnectionTypeLwtAndConnection() throws Exception
  {
    BAbstractMqttDriverDevice device = new BAbstractMqttDriverDevice();
    device.getUsernameAndPassword().setUsername("user");
    device.getUsernameAndPassword().setPassword(BPassword.make("secret"));
    device.setKeepAlive(30);
    assertEquals(0, device.getFlags(BAbstractMqttDriverDevice.usernameAndPassword));
    assertEquals("user", device.getUsernameAndPassword().getUsername());

    device.setConnectionType(BMqttConnectionType.AnonymousOverSSL);
    // Switching to an SSL type without a login sets flag bit 1 on the login, clears the username
    // and password, and clears the flags of sslVersion; going back to Anonymous sets them again.
    assertEquals(1, device.getFlags(BAbstractMqttDriverDevice.usernameAndPassword));
    assertEquals(0, device.getFlags(BAbstractMqttDriverDevice.sslVersion));
    assertEquals("", device.getUsernameAndPassword().getUsername());
    assertEquals(BPassword.DEFAULT, device.getUsernameAndPassword().getPassword());
    device.setConnectionType(BMqttConnectionType.Anonymous);
    assertEquals(1, device.getFlags(BAbstractMqttDriverDevice.sslVersion));

    device.setEnableLWT(true);
    assertEquals(0, device.getFlags(BAbstractMqttDriverDevice.topicForLWT));
    device.setTopicForLWT("will");
    device.setMessageForLWT("gone");
    device.setQosForLWT(BMqttQualityOfService.ExactlyOnce);
    // Turning the will off resets the topic and message to empty and the QoS to FireAndForget, and
    // sets the topic's flag again.
    device.setEnableLWT(false);
    assertEquals(1, device.getFlags(BAbstractMqttDriverDevice.topicForLWT));
    assertEquals("", device.getTopicForLWT());
    assertEquals("", device.getMessageForLWT());
    assertEquals(BMqttQualityOfService.FireAndForget, device.getQosForLWT());

    device.setBrokerIpAddress("localhost");
    device.setBrokerPort(port);
    started(device);
    // While connected, the broker address and client ID carry flag bit 1; disconnecting clears it.
    assertEquals(1, device.getFlags(BAbstractMqttDriverDevice.brokerIpAddress));
    assertEquals(1, device.getFlags(BAbstractMqttDriverDevice.clientID));
    device.disconnect();
    drain(device.getMqttClientDriverNetwork());
    assertEquals(0, device.getFlags(BAbstractMqttDriverDevice.brokerIpAddress));
    assertEquals(0, device.getFlags(BAbstractMqttDriverDevice.clientID));
  }
}
