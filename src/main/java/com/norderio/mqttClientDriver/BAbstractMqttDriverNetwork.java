/*
 * Acts as the root of the MQTT driver tree. It names its folder and device types, routes every
 * posted action onto its worker asynchronously, keeps a per-network set of client IDs in use, and
 * counts started devices against a fixed static limit. Devices add their client ID after a
 * successful connect and remove it on disconnect. When the enabled flag changes while running, it
 * connects or disconnects each direct child device, and it disconnects a removed device before
 * finishing the removal.
 */
package com.norderio.mqttClientDriver;

import com.tridium.ndriver.BNNetwork;
import com.tridium.ndriver.poll.BNPollScheduler;
import com.norderio.mqttClientDriver.util.BMqttWorker;

import java.util.HashSet;

import javax.baja.agent.AgentList;
import javax.baja.license.Feature;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

/**
 * The Base Class for the AbstractMqttDriverNetwork of the Framework
 *
 */
@NiagaraType
@NiagaraProperties
({
	@NiagaraProperty(
		name = "pollScheduler",
		type = "BNPollScheduler",
		defaultValue = "new BNPollScheduler()"
	),
	@NiagaraProperty(
		name = "worker",
		type = "BMqttWorker",
		defaultValue = "new BMqttWorker()",
		flags = 4
	)
})
@SuppressWarnings("deprecation")
public class BAbstractMqttDriverNetwork extends BNNetwork
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "pollScheduler"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code pollScheduler} property.
   * @see #getPollScheduler
   * @see #setPollScheduler
   */
  public static final Property pollScheduler = newProperty(0, new BNPollScheduler(), null);
  
  /**
   * Get the {@code pollScheduler} property.
   * @see #pollScheduler
   */
  public BNPollScheduler getPollScheduler() { return (BNPollScheduler)get(pollScheduler); }
  
  /**
   * Set the {@code pollScheduler} property.
   * @see #pollScheduler
   */
  public void setPollScheduler(BNPollScheduler v) { set(pollScheduler, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "worker"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code worker} property.
   * @see #getWorker
   * @see #setWorker
   */
  public static final Property worker = newProperty(4, new BMqttWorker(), null);
  
  /**
   * Get the {@code worker} property.
   * @see #worker
   */
  public BMqttWorker getWorker() { return (BMqttWorker)get(worker); }
  
  /**
   * Set the {@code worker} property.
   * @see #worker
   */
  public void setWorker(BMqttWorker v) { set(worker, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BAbstractMqttDriverNetwork.class);
  
/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/
  
  ////////////////////////////////////////////////////////////////
  // Naming
  ////////////////////////////////////////////////////////////////
  
  @Override
  public String getNetworkName()
  {
    return "AbstractMqttDriverNetwork";
  }

  @Override
  public Type getDeviceFolderType()
  {
    // Both this folder type and the device type accept this network as a legal parent.
    return BAbstractMqttDriverDeviceFolder.TYPE;
  }

  @Override
  public Type getDeviceType()
  {
    return BAbstractMqttDriverDevice.TYPE;
  } 

  ////////////////////////////////////////////////////////////////
  // Property Initialization
  ////////////////////////////////////////////////////////////////

  @Override
  public final Feature getLicenseFeature()
  {
    // The feature is looked up by vendor and name through the station's license manager.
    return Sys.getLicenseManager().getFeature("tridium", "mqtt");
  }

  @Override
  public final AgentList getAgents(Context cx)
  {
    AgentList list = super.getAgents(cx);
    //  the ndriver device manager view is not offered for this network
    list.remove("ndriver:NDeviceManager");
    return list;
  }

  ////////////////////////////////////////////////////////////////
  // Utility Methods
  ////////////////////////////////////////////////////////////////

  public boolean addUniqueClientId(String clientId) {
    // HashSet.add returns false when the ID is already present, so a duplicate is reported rather
    // than stored twice; the device's doConnect ignores this result.
    return clientIdList.add(clientId);
  }

  public boolean clientIdExists(String clientId) {
    // This is only a membership check. The set belongs to this network instance, unlike the static
    // device counter.
    return clientIdList.contains(clientId);
  }

  public boolean removeClientIdFromList(String clientId) {
    // Returns false when the ID was never added, for example when a device that failed to connect
    // is disconnected.
    return clientIdList.remove(clientId);
  }

  ////////////////////////////////////////////////////////////////
  // BComponent
  ////////////////////////////////////////////////////////////////

  @Override
  public void removed(Property property, BValue oldValue, Context context)
  {
    // The removed slot holds nothing any more, so the child is read from oldValue; a connected
    // device is disconnected before the parent finishes its removal work.
    if (oldValue instanceof BAbstractMqttDriverDevice) {
      BAbstractMqttDriverDevice device = (BAbstractMqttDriverDevice)oldValue;
      if (device.isClientConnectedToBroker()) {
        // doDisconnect does nothing unless both the device and this network are enabled.
        device.doDisconnect();
      }
    }
    super.removed(property, oldValue, context);
  }

  @Override
  public void changed(Property property, Context context) {
    super.changed(property, context);
    // Only changes to enabled while the network is running trigger connects or disconnects.
    if (property == enabled && isRunning()) {
      // getChildren visits only direct children, so devices placed inside folders are not reached
      // by this loop.
      for (BAbstractMqttDriverDevice child : getChildren(BAbstractMqttDriverDevice.class)) {
        if (!getEnabled() && child.isClientConnectedToBroker()) {
          // disconnectClient is called instead of doDisconnect, because doDisconnect would refuse
          // to act now that the network is disabled.
          child.disconnectClient();
        } else if (getEnabled() && !child.isClientConnectedToBroker() && child.getEnabled()) {
          // doConnect runs on the calling thread rather than through the connect action. It
          // rechecks both enabled flags before validating and connecting.
          child.doConnect();
        }
      }
    }
  }

  ////////////////////////////////////////////////////////////////
  // Invocations
  ////////////////////////////////////////////////////////////////
  @Override
  public IFuture post(Action action, BValue argument, Context cx)
  {
    // The invocation runs later on the worker thread. Returning null gives callers no future to
    // wait on.
    this.getWorker().postAsync(new Invocation(this, action, argument, cx));
    return null;
  }

  ////////////////////////////////////////////////////////////////
  // Management Methods
  ////////////////////////////////////////////////////////////////

  public static String incrementDeviceCount()
  {
    // The counter is static, so it is shared by every network in the VM. With a limit of 25, the
    // 25th call returns null and the 26th returns the message. The device then marks itself
    // config-fatal and skips super.started.
    deviceCounter++;
    if (deviceCounter > MQTT_DEVICE_LIMIT)
    {
      // The lexicon entry is formatted with the limit as its argument.
      return lex.getText("exceededDeviceLimit", new Object[]{MQTT_DEVICE_LIMIT});
    }
    return null;
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private HashSet<String> clientIdList = new HashSet<>();
  // Because the counter is static, this limit applies to all MQTT networks together, not to each
  // one.
  private static final int MQTT_DEVICE_LIMIT = 25;
  private static int deviceCounter = 0;

  ////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////
  public static final Lexicon lex = Lexicon.make("abstractMqttDriver");
}
