package com.norderio.mqttClientDriver.util;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * How a device connects to its broker: plain TCP, or SSL without or with a user login.
 */
@NiagaraType
public final class BMqttConnectionType extends BFrozenEnum
{
  public static final BMqttConnectionType Anonymous = new BMqttConnectionType(0, "Anonymous");
  public static final BMqttConnectionType AnonymousOverSSL = new BMqttConnectionType(1, "AnonymousOverSSL");
  public static final BMqttConnectionType UserLoginOverSSL = new BMqttConnectionType(2, "UserLoginOverSSL");

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMqttConnectionType.class);

  private BMqttConnectionType(int ordinal, String tag) { super(ordinal, tag); }
}
