/*
 * Test base class whose class setup creates a self-signed key pair, points the JVM trust store at
 * it and starts an in-memory Moquette broker with a TCP and a TLS listener; class teardown stops
 * it. Helpers build a station network and anonymous devices, wait on the network's worker or on a
 * condition, check which client IDs the broker holds, and publish from an outside client.
 */
package com.norderio.mqttClientDriver;

import static org.junit.Assert.assertTrue;

import com.norderio.mqttClientDriver.util.BMqttConnectionType;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.baja.sys.BComponent;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts a real broker in the test's JVM: plain TCP and TLS on free loopback ports, anonymous
 * logins allowed and user logins checked (user "user", password "secret"); the JVM trusts its
 * certificate. Builds stations as the host would.
 */
public abstract class BrokerTestSupport
{
  protected static Server broker;
  protected static int port, sslPort;

  @BeforeClass
  public static void startBroker() throws Exception
  {
    File dir = Files.createTempDirectory("broker").toFile();
    File keyStore = new File(dir, "broker.jks");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "broker", "-keyalg", "RSA",
        "-keystore", keyStore.getPath(), "-storepass", "secret", "-keypass", "secret", "-dname", "CN=localhost",
        "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2").inheritIO().start();
    // A non-zero keytool exit fails the setup before the broker starts.
    assertTrue(keytool.waitFor() == 0);
    // The key store doubles as the trust store, so the JVM default trust used by the device's TLS
    // connect accepts the broker's own certificate.
    System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    // A ServerSocket on port 0 gets a free port from the OS; the socket is closed again before the
    // broker binds that port.
    port = freePort();
    sslPort = freePort();
    Properties config = new Properties();
    config.setProperty("host", "127.0.0.1");
    config.setProperty("port", String.valueOf(port));
    config.setProperty("ssl_port", String.valueOf(sslPort));
    config.setProperty("jks_path", keyStore.getPath());
    config.setProperty("key_store_password", "secret");
    config.setProperty("key_manager_password", "secret");
    config.setProperty("allow_anonymous", "true");
    config.setProperty("persistence_enabled", "false");
    config.setProperty("data_path", dir.getPath());
    broker = new Server();
    broker.startServer(new MemoryConfig(config), null, null,
        (clientId, user, password) -> "user".equals(user) && "secret".equals(new String(password)), null);
  }

  @AfterClass
  public static void stopBroker()
  {
    broker.stopServer();
  }

  protected static int freePort() throws Exception
  {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  // A station root holding a network named "net".
  protected static BAbstractMqttDriverNetwork network()
  {
    BComponent station = new BComponent();
    BAbstractMqttDriverNetwork network = new BAbstractMqttDriverNetwork();
    station.add("net", network);
    return network;
  }

  // An anonymous device on the test broker.
  protected static BAbstractMqttDriverDevice device()
  {
    BAbstractMqttDriverDevice device = new BAbstractMqttDriverDevice();
    device.setConnectionType(BMqttConnectionType.Anonymous);
    device.setBrokerIpAddress("localhost");
    device.setBrokerPort(port);
    return device;
  }

  // Waits until the network's worker has run everything posted before.
  protected static void drain(BAbstractMqttDriverNetwork network) throws Exception
  {
    CountDownLatch done = new CountDownLatch(1);
    // The worker runs posted tasks one at a time in order, so this task runs only after everything
    // posted earlier. If it has not run within ten seconds, the test fails.
    network.getWorker().postAsync(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  protected static void await(BooleanSupplier condition) throws Exception
  {
    // Makes up to 100 checks 50 ms apart, about five seconds, then asserts one last time.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  protected static boolean brokerHas(String clientId)
  {
    return broker.listConnectedClients().stream().anyMatch(c -> c.getClientID().equals(clientId));
  }

  protected static void publish(String topic, String text) throws Exception
  {
    // A separate client with a random ID and no persistence; it publishes at QoS 1, not retained,
    // then leaves.
    MqttClient client = new MqttClient("tcp://localhost:" + port, MqttClient.generateClientId(), null);
    client.connect();
    client.publish(topic, text.getBytes("UTF-8"), 1, false);
    client.disconnect();
    client.close();
  }

  protected static final String CONNECTED = BAbstractMqttDriverDevice.lex.get("connected");
}
