package com.norderio.mqttClientDriver.util;

/**
 * The connection action a device is running.
 */
public enum MqttActions
{
  /**
   * NONE while the device is running neither a connect nor a disconnect.
   */
  NONE, CONNECT, DISCONNECT
}
