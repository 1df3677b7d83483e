package com.norderio.mqttClientDriver.util;

/**
 * The client implementations the factory can build.
 */
public enum SupportedClientEnum
{
  /**
   * A new value needs its own branch in MqttClientFactory.getClient, or building that client
   * throws.
   */
  PAHO
}
