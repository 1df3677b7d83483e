package com.norderio.mqttClientDriver.util;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;

/**
 * The network's worker: runs the posted actions of the network, its devices and points one at a
 * time.
 */
@NiagaraType
public class BMqttWorker extends BWorker
{
  /**
   * Adds only its own type; queuing and one-at-a-time running come from BWorker.
   */
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMqttWorker.class);
}
