package com.norderio.mqttClientDriver.util;

import com.norderio.mqttClientDriver.proxyExt.subscribers.BMqttClientAbstractSubscriberPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The topics a device subscribed on its last connect, each with its subscriber points.
 */
public class MqttSubscriberTopics
{
  public void putTopic(String topic, BMqttClientAbstractSubscriberPoint point)
  {
    // Each topic's list keeps insertion order; a point put twice under one topic is listed twice.
    subscribers.computeIfAbsent(topic, t -> new ArrayList<>()).add(point);
  }

  public void clearSubscriberMap()
  {
    subscribers.clear();
  }

  private final Map<String, List<BMqttClientAbstractSubscriberPoint>> subscribers = new HashMap<>();
}
