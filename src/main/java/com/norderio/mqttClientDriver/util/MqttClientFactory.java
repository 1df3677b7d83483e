package com.norderio.mqttClientDriver.util;

import com.norderio.mqttClientDriver.BAbstractMqttDriverDevice;
import com.norderio.mqttClientDriver.clients.INiagaraMqttClient;
import com.norderio.mqttClientDriver.clients.paho.MqttClientPaho;

/**
 * Builds the client that the device's supported client names, from the device's settings.
 */
public final class MqttClientFactory
{
  /**
   * Builds a new client on each call; a supported client other than PAHO, or null, throws
   * IllegalArgumentException.
   */
  public static INiagaraMqttClient getClient(BAbstractMqttDriverDevice device) throws Exception
  {
    if (device.getSupportedClient() == SupportedClientEnum.PAHO) {
      return new MqttClientPaho(device);
    }
    throw new IllegalArgumentException("unsupported client " + device.getSupportedClient());
  }
}
