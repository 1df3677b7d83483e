/*
 * Checks that run before a device connects or disconnects and before a subscriber point
 * subscribes; each returns true to let the caller go on. Every refusal goes through accept, which
 * writes the lexicon text for the refusal key into the device's status message and returns false.
 * An accepted check leaves the status message as it was.
 */
package com.norderio.mqttClientDriver.clients;

import com.norderio.mqttClientDriver.BAbstractMqttDriverDevice;
import com.norderio.mqttClientDriver.proxyExt.subscribers.BMqttClientAbstractSubscriberPoint;
import com.norderio.mqttClientDriver.util.BMqttConnectionType;

/**
 * Checks the parameters of connect, disconnect and subscribe; a refusal puts its lexicon message in
 * the device's status message.
 */
public final class MqttClientValidations
{
  public static MqttClientValidations getMqttClientValidationsInstance()
  {
    return instance;
  }

  public boolean validateConnectParams(BAbstractMqttDriverDevice device, INiagaraMqttClient previousClient)
  {
    // The checks run in order and the first one that fails names the refusal. A device with both
    // an empty broker address and an empty client ID reports only brokerAddressEmpty.
    String refusal = null;
    if (previousClient != null && previousClient.isConnected()) {
      refusal = "alreadyConnected";
    } else if (device.getBrokerIpAddress().isEmpty()) {
      refusal = "brokerAddressEmpty";
    } else if (device.getClientID().isEmpty()) {
      refusal = "clientIdEmpty";
    } else if (device.getMqttClientDriverNetwork().clientIdExists(device.getClientID())) {
      refusal = "clientIdExists";
    } else if (device.getConnectionType() == BMqttConnectionType.UserLoginOverSSL
               && device.getUsernameAndPassword().getUsername().isEmpty()) {
      refusal = "usernameEmpty";
    }
    return accept(device, refusal);
  }

  public boolean validateDisconnectParams(BAbstractMqttDriverDevice device, INiagaraMqttClient client)
  {
    return accept(device, client == null || !client.isConnected() ? "notConnected" : null);
  }

  public boolean validateSubscribeParams(BMqttClientAbstractSubscriberPoint point)
  {
    BAbstractMqttDriverDevice device = point.getMqttClientDevice();
    // The topic is checked before the connection, so an empty topic on a disconnected device
    // reports topicEmpty, not notConnected.
    if (point.getTopic().isEmpty()) {
      return accept(device, "topicEmpty");
    }
    return accept(device, device.isClientConnectedToBroker() ? null : "notConnected");
  }

  private boolean accept(BAbstractMqttDriverDevice device, String refusal)
  {
    if (refusal == null) {
      return true;
    }
    device.setStatusMessage(BAbstractMqttDriverDevice.lex.get(refusal));
    return false;
  }

  private static final MqttClientValidations instance = new MqttClientValidations();
}
