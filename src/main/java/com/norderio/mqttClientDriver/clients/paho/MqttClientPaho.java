/*
 * Wraps one synchronous Paho client per device, built from the broker URI and client ID the device
 * holds at construction; later changes to those settings take effect only through a new instance.
 * connect turns the device's session, keep-alive, timeout, will and connection type into connect
 * options. disconnect also closes the client. The client calls back into this object: a lost
 * connection goes to the device's status and is reported as a failed ping, and each arriving
 * message is decoded and handed to every subscriber point of the device whose topic matches.
 */
package com.norderio.mqttClientDriver.clients.paho;

import com.norderio.mqttClientDriver.BAbstractMqttDriverDevice;
import com.norderio.mqttClientDriver.clients.INiagaraMqttClient;
import com.norderio.mqttClientDriver.proxyExt.subscribers.BMqttClientAbstractSubscriberPoint;
import com.norderio.mqttClientDriver.util.BMqttConnectionType;

import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The device's MQTT client on the Eclipse Paho library, built from the device's settings; messages
 * that arrive go to the device's subscriber points whose topic matches.
 */
public class MqttClientPaho implements INiagaraMqttClient, MqttCallback
{
  public MqttClientPaho(BAbstractMqttDriverDevice device) throws MqttException
  {
    this.device = device;
    String scheme = device.getConnectionType() == BMqttConnectionType.Anonymous ? "tcp://" : "ssl://";
    client = new MqttClient(scheme + device.getBrokerIpAddress() + ":" + device.getBrokerPort(),
                            device.getClientID(), new MemoryPersistence());
    // Without this callback, lost connections and arriving messages would not reach the device.
    client.setCallback(this);
  }

  public static String generateClientId()
  {
    return MqttClient.generateClientId();
  }

  @Override
  public void connect() throws Exception
  {
    MqttConnectOptions options = new MqttConnectOptions();
    options.setCleanSession(device.getCleanSession());
    options.setKeepAliveInterval(device.getKeepAlive());
    options.setConnectionTimeout(device.getConnectionTimeout());
    if (device.getEnableLWT()) {
      // The will payload is the UTF-8 bytes of the message, and its QoS level is the ordinal of
      // qosForLWT.
      options.setWill(device.getTopicForLWT(), device.getMessageForLWT().getBytes(StandardCharsets.UTF_8),
                      device.getQosForLWT().getOrdinal(), device.getRetainedForLWT());
    }
    if (device.getConnectionType() != BMqttConnectionType.Anonymous) {
      // The default trust of the JVM checks the broker's certificate.
      SSLContext context = SSLContext.getInstance(SSL_PROTOCOLS[device.getSslVersion().getOrdinal()]);
      context.init(null, null, null);
      options.setSocketFactory(context.getSocketFactory());
    }
    if (device.getConnectionType() == BMqttConnectionType.UserLoginOverSSL) {
      options.setUserName(device.getUsernameAndPassword().getUsername());
      // The password goes out as plain characters only for a user login; AnonymousOverSSL sends no
      // credentials.
      options.setPassword(device.getUsernameAndPassword().getPassword().getValue().toCharArray());
    }
    // Blocks until the broker accepts or throws, for example on a refused login or an unreachable
    // broker.
    client.connect(options);
  }

  @Override
  public boolean isConnected()
  {
    return client.isConnected();
  }

  @Override
  public void subscribe(String topic, int qos) throws Exception
  {
    client.subscribe(topic, qos);
  }

  @Override
  public void unSubscribe(String topic) throws Exception
  {
    client.unsubscribe(topic);
  }

  @Override
  public void disconnect() throws Exception
  {
    client.disconnect();
    // A closed Paho client cannot connect again, so reconnecting needs a new MqttClientPaho.
    client.close();
  }

  @Override
  public void connectionLost(Throwable cause)
  {
    String message = BAbstractMqttDriverDevice.lex.get("connectionLost");
    device.setStatusMessage(message);
    // The same text goes to pingFail, which takes the device's status down.
    device.pingFail(message);
  }

  @Override
  public void messageArrived(String topic, MqttMessage message)
  {
    // The payload is decoded as UTF-8 before matching, so points receive text, not bytes.
    String text = new String(message.getPayload(), StandardCharsets.UTF_8);
    for (BMqttClientAbstractSubscriberPoint point : device.getPoints().findThePointTopicIsSubscribedTo(topic, false)) {
      point.messageArrived(text);
    }
  }

  @Override
  public void deliveryComplete(IMqttDeliveryToken token)
  {
  }

  // Indexed by the ordinal of the device's sslVersion.
  private static final String[] SSL_PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3"};

  private final BAbstractMqttDriverDevice device;
  private final MqttClient client;
}
