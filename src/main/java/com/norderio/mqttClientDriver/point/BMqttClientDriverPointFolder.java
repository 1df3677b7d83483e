/*
 * A point folder that sits beneath the MQTT point device extension or another such folder and
 * passes the MQTT client it was last given down to what is added inside it. When a control point
 * is added, each MQTT proxy extension on it gets the client and then has its topic and QoS flags
 * cleared; when a nested folder is added, it gets the client. Anything added before setMqttClient
 * is called receives a null client, because the field starts out unset.
 */
package com.norderio.mqttClientDriver.point;

import com.tridium.ndriver.point.BNPointFolder;
import com.norderio.mqttClientDriver.BAbstractMqttDriverDevice;
import com.norderio.mqttClientDriver.clients.INiagaraMqttClient;
import com.norderio.mqttClientDriver.proxyExt.BMqttClientAbstractProxyExt;

import javax.baja.agent.AgentList;
import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BMqttClientDriverPointFolder  extends BNPointFolder
{
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BMqttClientDriverPointFolder.class);


   private INiagaraMqttClient nMqttClient;


  /**
   * Folders may only nest under the MQTT point device extension or another MQTT point folder, so
   * every folder stays inside the tree that the device extension walks when it hands out the
   * client.
   */
  public boolean isParentLegal(BComponent  parent){
    return (parent instanceof BMqttClientDriverPointDeviceExt) || (parent instanceof BMqttClientDriverPointFolder);
  }

  public void added(Property property, Context context)
  {

    BValue value = this.get(property);
    // Only the direct children of the added point are checked, so a proxy extension nested deeper
    // inside the point is not initialized here.
    if (value instanceof BControlPoint) // a point was added -> initialize its MQTT proxy extension
    {
      BComponent[] children = ((BComponent)value).getChildComponents();
      for (BComponent child : children)
      {
        if (child instanceof BMqttClientAbstractProxyExt)
        {
          BMqttClientAbstractProxyExt bMqttClientAbstractProxyExt = ((BMqttClientAbstractProxyExt)child);
          bMqttClientAbstractProxyExt.setMqttClient(nMqttClient);

          // This clears the flags that topic and QoS were declared with (topic's 64), so both
          // properties behave as ordinary editable slots once the point is placed in a folder.
          bMqttClientAbstractProxyExt.initializePoint() ;
        }
      }
    }
    else if (value instanceof BMqttClientDriverPointFolder) // a nested point folder was added
    {
      ((BMqttClientDriverPointFolder)value).setMqttClient(nMqttClient);
    }
    // The superclass is still called last, so the normal folder handling runs after the client has
    // been handed out.
    super.added(property, context);
  }



  public final BAbstractMqttDriverDevice getMqttClientDevice()
  {
    return (BAbstractMqttDriverDevice)getDevice();
  }


  /**
   * This only stores the client; points and folders already inside this folder are not updated,
   * because the device extension's tree walk reaches them itself.
   */
  public void setMqttClient(INiagaraMqttClient nMqttClient) {
    this.nMqttClient = nMqttClient;
  }

  public final AgentList getAgents(Context cx)
  {
    AgentList list = super.getAgents(cx);
    // The generic ndriver point manager view is removed from the views offered for this folder.
    list.remove("ndriver:NPointManager");
    return list;

  }



}
