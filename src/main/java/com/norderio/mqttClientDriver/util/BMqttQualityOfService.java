/*
 * Ordinals run from 0 to 2 and are passed unchanged as the MQTT QoS level, both for a subscriber
 * point's subscription and for a device's last-will message.
 */
package com.norderio.mqttClientDriver.util;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The MQTT quality of service; the ordinal is the QoS level sent to the broker.
 */
@NiagaraType
public final class BMqttQualityOfService extends BFrozenEnum
{
  /**
   * Level 0: the message is delivered at most once and never retried.
   */
  public static final BMqttQualityOfService FireAndForget = new BMqttQualityOfService(0, "FireAndForget");
  public static final BMqttQualityOfService AtLeastOnce = new BMqttQualityOfService(1, "AtLeastOnce");
  public static final BMqttQualityOfService ExactlyOnce = new BMqttQualityOfService(2, "ExactlyOnce");

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMqttQualityOfService.class);

  private BMqttQualityOfService(int ordinal, String tag) { super(ordinal, tag); }
}
