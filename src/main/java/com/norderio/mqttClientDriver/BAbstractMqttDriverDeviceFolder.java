/*
 * Groups MQTT devices under a network. It accepts only an MQTT network or another folder of this
 * type as parent, so folders can nest, and it hands callers the owning network already cast to the
 * MQTT network type.
 */
package com.norderio.mqttClientDriver;

import com.tridium.ndriver.BNDeviceFolder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Base Class for AbstractMqttDriverDeviceFolder
 *
 */
@NiagaraType
public class BAbstractMqttDriverDeviceFolder extends BNDeviceFolder
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BAbstractMqttDriverDeviceFolder.class);
  
/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Utility Methods
  ////////////////////////////////////////////////////////////////
    
    public final BAbstractMqttDriverNetwork getMqttClientDriverNetwork() 
    {
      // The cast relies on the parent rules below, which place every folder under an MQTT network
      // either directly or through other folders.
      return (BAbstractMqttDriverNetwork)getNetwork();
    }

  ////////////////////////////////////////////////////////////////
  // Hook Method Overrides
  ////////////////////////////////////////////////////////////////
  
    @Override
    public boolean isParentLegal(BComponent parent)
    {
      // A folder may sit inside another folder of this type, not only directly under the network.
      return ((parent instanceof BAbstractMqttDriverNetwork)
              || (parent instanceof BAbstractMqttDriverDeviceFolder));
    }
}
