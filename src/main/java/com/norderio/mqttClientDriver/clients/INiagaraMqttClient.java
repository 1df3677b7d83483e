package com.norderio.mqttClientDriver.clients;

/**
 * The MQTT client a device connects with and its subscriber points subscribe through.
 */
public interface INiagaraMqttClient
{
  void connect() throws Exception;

  boolean isConnected();

  /**
   * qos is an MQTT level, the ordinal of BMqttQualityOfService: 0, 1 or 2.
   */
  void subscribe(String topic, int qos) throws Exception;

  void unSubscribe(String topic) throws Exception;

  void disconnect() throws Exception;
}
