/*
 * Abstract base for MQTT proxy extensions on control points. It holds the topic, the QoS, a local
 * point ord and a slot choice as properties, together with the MQTT client handed down by the
 * point device extension or point folder. Subclasses supply addLink, which runs when the extension
 * starts and again whenever localPoint or localPointSlot changes while it is running. Actions
 * posted to the extension are queued on the network's worker instead of running on the caller's
 * thread. Reads do nothing at this level, and write always reports false.
 */
package com.norderio.mqttClientDriver.proxyExt;

import com.norderio.mqttClientDriver.BAbstractMqttDriverDevice;
import com.norderio.mqttClientDriver.clients.INiagaraMqttClient;
import com.norderio.mqttClientDriver.point.BMqttClientDriverPointDeviceExt;
import com.norderio.mqttClientDriver.point.BMqttClientDriverPointFolder;
import com.norderio.mqttClientDriver.util.BMqttQualityOfService;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "topic",
                type = "String",
                defaultValue = "",
                flags = 64
        ),
        @NiagaraProperty(
                name = "qoS",
                type = "BMqttQualityOfService",
                defaultValue = "BMqttQualityOfService.FireAndForget"
        ),
        @NiagaraProperty(
                name = "localPoint",
                type = "BOrd",
                defaultValue = "BOrd.NULL",
                flags = 4

        ),
        @NiagaraProperty(
                name = "localPointSlot",
                type = "BDynamicEnum",
                defaultValue = "BDynamicEnum.make(0, BEnumRange.make(new String[]{\"na\"}))",
                flags = 4
        )
})
public abstract class BMqttClientAbstractProxyExt  extends BProxyExt
{

   public static final String BOOLEAN_TRUE ="true",  BOOLEAN_FALSE = "false";

   public String getTopic() { return getString(topic); }
   public void setTopic(String v) { setString(topic, v, null); }
   // The topic defaults to an empty string and is declared with flags 64 until initializePoint
   // clears them.
   public static final Property topic= newProperty(64, "",null);


   public BMqttQualityOfService getQoS() { return (BMqttQualityOfService)get(qoS); }
   public void setQoS(BMqttQualityOfService v) { set(qoS, v, null); }
   // QoS starts as FireAndForget unless a subclass or the user sets it.
   public static final Property qoS= newProperty(0, BMqttQualityOfService.FireAndForget,null);

   public BOrd getLocalPoint() { return (BOrd)get(localPoint); }
   public void setLocalPoint(BOrd v) { set(localPoint, v, null); }
   public static final Property localPoint= newProperty(4,BOrd.NULL,null);

   public BDynamicEnum getLocalPointSlot() { return (BDynamicEnum)get(localPointSlot); }
   public void setLocalPointSlot(BDynamicEnum v) { set(localPointSlot, v, null); }
   // The default enum has a single tag "na" at ordinal 0, so the slot choice always holds a valid
   // enum even before a local point is chosen.
   public static final Property localPointSlot = newProperty(4,BDynamicEnum.make(0, BEnumRange.make(new String[]{"na"})),null);


   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BMqttClientAbstractProxyExt.class);



   // The client stays null until a device extension or folder calls setMqttClient, so subclasses
   // must cope with it being unset.
   protected INiagaraMqttClient nMqttClient;

   // This uses the same lexicon module name as the localized error thrown in isParentLegal.
   protected final Lexicon lex= Lexicon.make("abstractMqttDriver");



   public void setMqttClient(INiagaraMqttClient nMqttClient) {
      this.nMqttClient = nMqttClient;
   }

   // The boolean result is ignored both in started and in changed.
   protected abstract boolean addLink();

   public Type getDeviceExtType() { return BMqttClientDriverPointDeviceExt.TYPE; }

   public BReadWriteMode getMode()
   {
      // The mode follows the parent point: a writable point such as a numeric writable gives
      // readWrite, and any other point gives readonly.
      return getParentPoint().isWritablePoint() ? BReadWriteMode.readWrite : BReadWriteMode.readonly;
   }


   public final BAbstractMqttDriverDevice getMqttClientDevice()
   {
      return (BAbstractMqttDriverDevice)getDevice();
   }


  //////////////////////////////////////////////////////////////////////////////
  // Actions/functions
  //////////////////////////////////////////////////////////////////////////////

   public void readSubscribed(Context cx) throws Exception
   {
   }



   public IFuture post(Action action, BValue argument, Context cx)
   {
      // The path to the worker runs from the device to its network to that network's worker, so
      // this needs the extension to be mounted under a device.
      getMqttClientDevice().getMqttClientDriverNetwork().getWorker().postAsync(new Invocation(this, action, argument, cx));
      // No future is returned, so callers cannot wait for the action or get its result.
      return null;
   }

   public void readUnsubscribed(Context cx) throws Exception
   {
   }


 public boolean write(Context c) throws Exception

 {
    return false;
 }

   public void initializePoint()
   {
      // Setting the flags to 0 clears every flag these properties carried, not just one of them.
      setFlags(topic, 0);
      setFlags(qoS, 0);
   }

   public boolean isParentLegal(BComponent parent)
   {

      // The extension sits on a control point, and its point under a point device extension or point
      // folder; anywhere else this throws instead of returning false, so a bad placement is rejected
      // with a localized error.
      if((parent instanceof BControlPoint) || (parent instanceof BMqttClientDriverPointDeviceExt) || (parent instanceof BMqttClientDriverPointFolder))
      {
         return super.isParentLegal(parent);
      }
      else
      {
         throw new LocalizableRuntimeException("abstractMqttDriver", "illegalParentForPoint");
      }
   }

   @Override
   public void started() throws Exception
   {
      super.started();
      addLink();
   }

   @Override
   public void changed(Property property, Context context)
   {
      super.changed(property, context);
      // The isRunning guard keeps property changes made during loading from linking early; started
      // calls addLink once the component runs.
      if (isRunning())
      {
         if ((property == localPoint))
         {
            addLink();
         }
         else if (property == localPointSlot)
         {
            addLink();
         }
      }
   }

}
