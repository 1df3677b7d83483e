package com.norderio.mqttClientDriver;

import com.tridium.ndriver.BNDevice;
import com.tridium.ndriver.util.SfUtil;
import com.tridium.util.ComponentTreeCursor;
import com.norderio.mqttClientDriver.clients.INiagaraMqttClient;
import com.norderio.mqttClientDriver.clients.MqttClientValidations;
import com.norderio.mqttClientDriver.clients.paho.MqttClientPaho;
import com.norderio.mqttClientDriver.point.BMqttClientDriverPointDeviceExt;
import com.norderio.mqttClientDriver.proxyExt.subscribers.BMqttClientAbstractSubscriberPoint;
import com.norderio.mqttClientDriver.util.BMqttConnectionType;
import com.norderio.mqttClientDriver.util.BMqttQualityOfService;
import com.norderio.mqttClientDriver.util.MqttActions;
import com.norderio.mqttClientDriver.util.MqttClientFactory;
import com.norderio.mqttClientDriver.util.MqttSubscriberTopics;
import com.norderio.mqttClientDriver.util.SupportedClientEnum;

import java.util.logging.Logger;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.security.crypto.BSslTlsEnum;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

/**
 * The Base class for Abstract BAbstractMqttDriverDevice
 *
 */
@NiagaraType
@NiagaraProperties({
	// Slot defaults declared here must match the newProperty calls below; the generated code is
	// rebuilt from these annotations.
	@NiagaraProperty(
		name = "pollFrequency",
		type = "BPollFrequency",
		defaultValue = "BPollFrequency.normal"
	),
	@NiagaraProperty(
		name = "points",
		type = "BMqttClientDriverPointDeviceExt",
		defaultValue = "new BMqttClientDriverPointDeviceExt()"
	),
	@NiagaraProperty(
		name = "messageForLWT",
    	type = "String",
    	defaultValue = "",
		facets = @Facet(name = "multiLine", value = "BBoolean.TRUE")
		),
    @NiagaraProperty(
		name = "cleanSession",
		type = "boolean",
		defaultValue = "false"
	),
	@NiagaraProperty(
		name = "enableLWT",
		type = "boolean",
		defaultValue = "false"
	),
	@NiagaraProperty(
		name = "topicForLWT",
		type = "String",
		defaultValue = ""
    ),
	@NiagaraProperty(
		name = "qosForLWT",
		type = "BMqttQualityOfService",
		defaultValue = "BMqttQualityOfService.FireAndForget"
	),
	@NiagaraProperty(
		name = "retainedForLWT",
		type = "boolean",
		defaultValue = "true"
	),	
	@NiagaraProperty(
		name = "keepAlive",
		type = "int",
		defaultValue = "60"
	),
	@NiagaraProperty(
		name = "connectionTimeout",
		type = "int",
		defaultValue = "300"
	),	
	@NiagaraProperty(
		name = "brokerIpAddress",
		type = "String",
		defaultValue = ""
	),
	@NiagaraProperty(
			name = "brokerPort",
			type = "int",
			defaultValue = "1883",
			facets = @Facet(name = "min", value = "0")
	),
	@NiagaraProperty(
			name = "clientID",
			type = "String",
			defaultValue = ""
	),
	@NiagaraProperty(
		name = "statusMessage",
    	type = "String",
    	defaultValue = "Disconnected"
    ),
	@NiagaraProperty(
    	name = "connectionType",
    	type = "BMqttConnectionType",
    	defaultValue = "BMqttConnectionType.UserLoginOverSSL"
    ),
	@NiagaraProperty(
    	name = "sslVersion",
    	type = "BSslTlsEnum",
    	defaultValue = "BSslTlsEnum.tlsv1"
	),
	@NiagaraProperty(
			name = "usernameAndPassword",
			type = "BUsernameAndPassword",
			defaultValue = "new BUsernameAndPassword()"
	),
	@NiagaraProperty(
			name = "sendEnumAs",
			type = "boolean",
			defaultValue = "true",
			facets={
					@Facet(name = "trueText", value = "TAG"),
					@Facet(name = "falseText", value = "ORDINAL")
			}
	)
})

@NiagaraActions
({
	// Both actions are posted through post(), which hands them to the network worker instead of
	// running them on the caller's thread.
	@NiagaraAction(name = "connect", flags = 16),
	@NiagaraAction(name = "disconnect", flags = 16)
})

public class BAbstractMqttDriverDevice extends BNDevice
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "status"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code status} property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(75, BStatus.ok, SfUtil.incl("ed.ro"));
  
////////////////////////////////////////////////////////////////
// Property "pollFrequency"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code pollFrequency} property.
   * @see #getPollFrequency
   * @see #setPollFrequency
   */
  public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);
  
  /**
   * Get the {@code pollFrequency} property.
   * @see #pollFrequency
   */
  public BPollFrequency getPollFrequency() { return (BPollFrequency)get(pollFrequency); }
  
  /**
   * Set the {@code pollFrequency} property.
   * @see #pollFrequency
   */
  public void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }

////////////////////////////////////////////////////////////////
// Property "points"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code points} property.
   * @see #getPoints
   * @see #setPoints
   */
  public static final Property points = newProperty(0, new BMqttClientDriverPointDeviceExt(), null);
  
  /**
   * Get the {@code points} property.
   * @see #points
   */
  public BMqttClientDriverPointDeviceExt getPoints() { return (BMqttClientDriverPointDeviceExt)get(points); }
  
  /**
   * Set the {@code points} property.
   * @see #points
   */
  public void setPoints(BMqttClientDriverPointDeviceExt v) { set(points, v, null); }
   
////////////////////////////////////////////////////////////////
// Property "cleanSession"
////////////////////////////////////////////////////////////////
   
  /**
   * Slot for the {@code cleanSession} property.
   * @see #getCleanSession
   * @see #setCleanSession
   */
  public static final Property cleanSession = newProperty(0, false, null);
  
  /**
   * Get the {@code cleanSession} property.
   * @see #cleanSession
   */
  public boolean getCleanSession() { return getBoolean(cleanSession); }
  
  /**
   * Set the {@code cleanSession} property.
   * @see #cleanSession
   */
  public void setCleanSession(boolean v) { setBoolean(cleanSession, v, null); }
    
////////////////////////////////////////////////////////////////
// Property "enableLWT"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code enableLWT} property.
   * @see #getEnableLWT
   * @see #setEnableLWT
   */
  public static final Property enableLWT = newProperty(0, false, null);
  
  /**
   * Get the {@code enableLWT} property.
   * @see #enableLWT
   */
  public boolean getEnableLWT() { return getBoolean(enableLWT); }
  
  /**
   * Set the {@code enableLWT} property.
   * @see #enableLWT
   */
  public void setEnableLWT(boolean v) { setBoolean(enableLWT, v, null); }

////////////////////////////////////////////////////////////////
// Property "topicForLWT"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code topicForLWT} property.
   * @see #getTopicForLWT
   * @see #setTopicForLWT
   */
  public static final Property topicForLWT = newProperty(1, "", null);
  
  /**
   * Get the {@code topicForLWT} property.
   * @see #topicForLWT
   */
  public String getTopicForLWT() { return getString(topicForLWT); }
  
  /**
   * Set the {@code topicForLWT} property.
   * @see #topicForLWT
   */
  public void setTopicForLWT(String v) { setString(topicForLWT, v, null); }
  
  
////////////////////////////////////////////////////////////////
// Property "qosForLWT"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code qosForLWT} property.
   * @see #getQosForLWT
   * @see #setQosForLWT
   */
  public static final Property qosForLWT = newProperty(1, BMqttQualityOfService.FireAndForget, null);
  /**
   * Get the {@code qosForLWT} property.
   * @see #qosForLWT
   */
  public BMqttQualityOfService getQosForLWT() { return (BMqttQualityOfService)get(qosForLWT); }
  
  /**
   * Set the {@code qosForLWT} property.
   * @see #qosForLWT
   */
  public void setQosForLWT(BMqttQualityOfService v) { set(qosForLWT, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "retainedForLWT"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code retainedForLWT} property.
   * @see #getRetainedForLWT
   * @see #setRetainedForLWT
   */
  public static final Property retainedForLWT = newProperty(1, true, null);
  /**
   * Get the {@code retainedForLWT} property.
   * @see #retainedForLWT
   */
  public boolean getRetainedForLWT() { return getBoolean(retainedForLWT); }
  
  /**
   * Set the {@code retainedForLWT} property.
   * @see #retainedForLWT
   */
  public void setRetainedForLWT(boolean v) { setBoolean(retainedForLWT, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "messageForLWT"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code messageForLWT} property.
   * @see #getMessageForLWT
   * @see #setMessageForLWT
   */
  public static final Property messageForLWT = newProperty(1, "", BFacets.make("multiLine", BBoolean.TRUE));
  
  /**
   * Get the {@code messageForLWT} property.
   * @see #messageForLWT
   */
  public String getMessageForLWT() { return getString(messageForLWT); }
  
  /**
   * Set the {@code messageForLWT} property.
   * @see #messageForLWT
   */
  public void setMessageForLWT(String v) { setString(messageForLWT, v, null); }

////////////////////////////////////////////////////////////////
// Property "keepAlive"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code keepAlive} property.
   * @see #getKeepAlive
   * @see #setKeepAlive
   */
  public static final Property keepAlive = newProperty(0, 60, BFacets.make("min", 0));  
  
  /**
   * Get the {@code keepAlive} property.
   * @see #keepAlive
   */
  public int getKeepAlive() { return getInt(keepAlive); }
  
  /**
   * Set the {@code keepAlive} property.
   * @see #keepAlive
   */
  public void setKeepAlive(int v) { setInt(keepAlive, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "connectionTimeout"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code connectionTimeout} property.
   * @see #getConnectionTimeout
   * @see #setConnectionTimeout
   */
  public static final Property connectionTimeout = newProperty(0, 300, BFacets.make("min", 0));
  
  /**
   * Get the {@code connectionTimeout} property.
   * @see #connectionTimeout
   */
  public int getConnectionTimeout() { return getInt(connectionTimeout); }
  
  /**
   * Set the {@code connectionTimeout} property.
   * @see #connectionTimeout
   */
  public void setConnectionTimeout(int v) { setInt(connectionTimeout, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "brokerIpAddress"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code brokerIpAddress} property.
   * @see #getBrokerIpAddress
   * @see #setBrokerIpAddress
   */
  public static final Property brokerIpAddress = newProperty(0, "", null);
  
  /**
   * Get the {@code brokerIpAddress} property.
   * @see #brokerIpAddress
   */
  public String getBrokerIpAddress() { return getString(brokerIpAddress); }
  
  /**
   * Set the {@code brokerIpAddress} property.
   * @see #brokerIpAddress
   */
  public void setBrokerIpAddress(String v) { setString(brokerIpAddress, v, null); }

////////////////////////////////////////////////////////////////
// Property "brokerPort"
////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code brokerPort} property.
	 * @see #getBrokerPort()
	 * @see #setBrokerPort(int)
	 */
	public static final javax.baja.sys.Property brokerPort =
			newProperty(0, 1883, javax.baja.sys.BFacets.make("min", 0));

	/**
	 * Get the {@code brokerPort} property.
	 * @see #brokerPort
	 */
	public int getBrokerPort() { return getInt(brokerPort); }

	/**
	 * Set the {@code brokerPort} property.
	 * @see #brokerPort
	 */
	public void setBrokerPort(int v) { setInt(brokerPort, v, null); }

////////////////////////////////////////////////////////////////
// Property "clientID"
////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code clientID} property.
	 * @see #getClientID()
	 * @see #setClientID(String)
	 */
	public static final javax.baja.sys.Property clientID =
			newProperty(0, "", null);

	/**
	 * Get the {@code clientID} property.
	 * @see #clientID
	 */
	public String getClientID() { return getString(clientID); }

	/**
	 * Set the {@code clientID} property.
	 * @see #clientID
	 */
	public void setClientID(String v) { setString(clientID, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "statusMessage"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code statusMessage} property.
   * @see #getStatusMessage
   * @see #setStatusMessage
   */
  public static final Property statusMessage = newProperty(1, "Disconnected", null);
  
  /**
   * Get the {@code statusMessage} property.
   * @see #statusMessage
   */
  public String getStatusMessage() { return getString(statusMessage); }
  
  /**
   * Set the {@code statusMessage} property.
   * @see #statusMessage
   */
  public void setStatusMessage(String v) { setString(statusMessage, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "connectionType"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code connectionType} property.
   * @see #getConnectionType
   * @see #setConnectionType
   */
  public static final Property connectionType = newProperty(0, BMqttConnectionType.UserLoginOverSSL, null);
  
  /**
   * Get the {@code connectionType} property.
   * @see #connectionType
   */
  public BMqttConnectionType getConnectionType() { return (BMqttConnectionType)get(connectionType); }
  
  /**
   * Set the {@code connectionType} property.
   * @see #connectionType
   */
  public void setConnectionType(BMqttConnectionType v) { set(connectionType, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "sslVersion"
////////////////////////////////////////////////////////////////
    
  /**
   * Slot for the {@code sslVersion} property.
   * @see #getSslVersion
   * @see #setSslVersion
   */
  public static final Property sslVersion = newProperty(0, BSslTlsEnum.tlsv1, null);
  
  /**
   * Get the {@code sslVersion} property.
   * @see #sslVersion
   */
  public BSslTlsEnum getSslVersion() { return (BSslTlsEnum)get(sslVersion); }
  
  /**
   * Set the {@code sslVersion} property.
   * @see #sslVersion
   */
  public void setSslVersion(BSslTlsEnum v) { set(sslVersion, v, null); }

////////////////////////////////////////////////////////////////
// Property "usernameAndPassword"
////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code usernameAndPassword} property.
	 * @see #getUsernameAndPassword()
	 * @see #setUsernameAndPassword(BUsernameAndPassword)
	 */
	public static final javax.baja.sys.Property usernameAndPassword =
			newProperty(1, new BUsernameAndPassword(), null);

	/**
	 * Get the {@code usernameAndPassword} property.
	 * @see #usernameAndPassword
	 */
	public BUsernameAndPassword getUsernameAndPassword() { return (BUsernameAndPassword) get(usernameAndPassword); }

	/**
	 * Set the {@code usernameAndPassword} property.
	 * @see #usernameAndPassword
	 */
	public void setUsernameAndPassword(BUsernameAndPassword v) { set(usernameAndPassword, v, null); }

////////////////////////////////////////////////////////////////
// Property "sendEnumAs"
////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code sendEnumAs} property.
	 * @see #getSendEnumAs()
	 * @see #setSendEnumAs(boolean)
	 */
	public static final javax.baja.sys.Property sendEnumAs =
			newProperty(0, true, javax.baja.sys.BFacets.makeBoolean("TAG", "ORDINAL"));

	/**
	 * Get the {@code sendEnumAs} property.
	 * @see #sendEnumAs
	 */
	public boolean getSendEnumAs() { return getBoolean(sendEnumAs); }

	/**
	 * Set the {@code sendEnumAs} property.
	 * @see #sendEnumAs
	 */
	public void setSendEnumAs(boolean v) { setBoolean(sendEnumAs, v, null); }

////////////////////////////////////////////////////////////////
// Action "connect"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code connect} action.
   * @see #connect()
   */
  public static final Action connect = newAction(16, null);

  /**
   * Invoke the {@code connect} action.
   * @see #connect
   */
  public void connect() { invoke(connect, null, null); }
  
////////////////////////////////////////////////////////////////
// Action "disconnect"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code disconnect} action.
   * @see #disconnect()
   */
  public static final Action disconnect = newAction(16, null);

  /**
   * Invoke the {@code disconnect} action.
   * @see #disconnect
   */
  public void disconnect() { invoke(disconnect, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  // Registers this class with the Niagara type system; every TYPE check against a device,
  // including the network's device type, resolves through it.
  public static final Type TYPE = Sys.loadType(BAbstractMqttDriverDevice.class);
  
/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  @Override
  public Type getNetworkType()
  {
    // Devices are only legal under this network type, so getNetwork() can be cast to
    // BAbstractMqttDriverNetwork.
    return BAbstractMqttDriverNetwork.TYPE;
  }

  // Disconnecting before super.stopped() unsubscribes topics and releases the client ID while the
  // network is still reachable from this device.
  @Override
  public void stopped() throws Exception {
    // Skips the disconnect for a device that never connected, such as one stopped while over the
    // device limit.
    if (isClientConnectedToBroker()) {
      doDisconnect();
    }
    super.stopped();

  }

  ////////////////////////////////////////////////////////////////
  // Utility Methods
  ////////////////////////////////////////////////////////////////

    public void doPing()
   {
    // Ping reports only the local client's connection flag; no traffic is sent to the broker.
    String message;
    if(this.isClientConnectedToBroker())
    {
      message = lex.get("pingMessageOk");
      this.pingOk();
    }
    else
    {
      message = lex.get("pingMessageFail");
      this.pingFail(message);
    }
    this.setStatusMessage(message);
   }
   
    // Every network lookup from the device goes through here, so the device-limit fault is
    // enforced in one place.
    public final BAbstractMqttDriverNetwork getMqttClientDriverNetwork()
    {
      //  a device over the device limit must not reach the network
      if (getStatus().isFault() && lex.get("exceededDeviceLimit").equals(getFaultCause())) {
        throw new IllegalStateException(getFaultCause());
      }
      return (BAbstractMqttDriverNetwork) getNetwork();
    }

    // Connects the client, subscribes every eligible subscriber point, hands the client to the
    // point extension and locks the connection fields while connected.
    public void doConnect()
    {
      if (!this.getEnabled() || !this.getMqttClientDriverNetwork().getEnabled()) {
        return;
      }

      // The current action stays CONNECT until a validation refusal or the finally block resets it to
      // NONE, on success and on failure alike.
      this.setCurrentMqttAction(MqttActions.CONNECT);

      // Validation runs on the previous client instance, before a new one is made by the factory.
      if (!MqttClientValidations.getMqttClientValidationsInstance().validateConnectParams(this, nMqttClient)) {
        this.setCurrentMqttAction(MqttActions.NONE);
        return;
      }

      try
      {
        // A new client is built on every connect, so settings edited while disconnected are picked
        // up here.
        nMqttClient = MqttClientFactory.getClient(this);

        nMqttClient.connect();
        // The ID is recorded only after connect() succeeds; a failed connect leaves the network's
        // ID set unchanged.
        this.getMqttClientDriverNetwork().addUniqueClientId(this.getClientID());
        // Subscriptions must follow connect(), since subscribing needs a live session.
        this.modifySubscriptionOfAll(true);
        // Points receive the client after subscribing, so point writes never reach a client that
        // failed to connect.
        addMqttClientToChildren();
        String message = lex.get("connected");
        // Flag value 1 is passed to setFlags for each connection field while connected; 0 restores
        // them when the connect fails.
        enableAndDisableFields(1);
        this.setStatusMessage(message);
        this.pingOk();
      }
      catch(Exception e)
      {
        enableAndDisableFields(0);
        // The log keeps the raw exception text even when the status message uses a localized one.
        logger.warning(getClientID() + " not Connected. Error: " + e.getMessage());
        String message;
        // Localizable exceptions already carry user-facing text; any other error is replaced by a
        // generic lexicon message.
        if (e instanceof LocalizableRuntimeException) {
          message = e.getMessage();
        } else {
          message = lex.get("couldNotConnect");
        }
        this.setStatusMessage(message);
        this.pingFail(message);
      }
      finally
      {
        this.setCurrentMqttAction(MqttActions.NONE);
      }
    }

    // False when no client was ever built, so callers can use this before the first connect.
    public boolean isClientConnectedToBroker()
    {
      return nMqttClient == null ? false : nMqttClient.isConnected();
    }
    
    // Applies one flag value to all connection settings, with separate rules for the LWT fields
    // and the credentials.
    private void enableAndDisableFields(int flag)
    {
      this.setFlags(cleanSession, flag);      
      this.setFlags(enableLWT, flag);
      
      // The LWT detail fields stay at 1 unless LWT is enabled and the client is not connected.
      int lwtFlag = 1;
      if(this.getEnableLWT() && !isClientConnectedToBroker()) lwtFlag = 0;
      
      this.setFlags(topicForLWT, lwtFlag);
      this.setFlags(qosForLWT, lwtFlag);
      this.setFlags(retainedForLWT, lwtFlag);
      this.setFlags(messageForLWT, lwtFlag);      
      
      this.setFlags(keepAlive, flag);
      this.setFlags(connectionTimeout, flag);
      this.setFlags(brokerIpAddress, flag);
      this.setFlags(brokerPort, flag);
      this.setFlags(connectionType, flag);
      this.setFlags(clientID, flag);
      // Credentials get 0 only for user login over SSL while disconnected; every other case sets
      // 1.
      if (this.getConnectionType() == BMqttConnectionType.UserLoginOverSSL && !isClientConnectedToBroker()) {
        setFlags(usernameAndPassword, 0);
      } else {
        setFlags(usernameAndPassword, 1);
      }
      this.setFlags(sslVersion, flag);
    }

  // Does nothing when the device or its network is disabled; disconnectClient() has no such check.
  public void doDisconnect() {
    if (this.getEnabled() && this.getMqttClientDriverNetwork().getEnabled()) {
      disconnectClient();
    }
  }

    // Client-ID release and field unlocking happen before validation, so they take effect even
    // when the disconnect itself is skipped.
    public void disconnectClient()
    {
      this.setCurrentMqttAction(MqttActions.DISCONNECT);
      this.getMqttClientDriverNetwork().removeClientIdFromList(this.getClientID());
      enableAndDisableFields(0);
      //  nothing left to do if the disconnect parameters are not valid
      if (!MqttClientValidations.getMqttClientValidationsInstance().validateDisconnectParams(this, nMqttClient)) {
        this.setCurrentMqttAction(MqttActions.NONE);
        return;
      }

      try
      {
        // Unsubscribing must happen before disconnect(), while the session still exists.
        this.modifySubscriptionOfAll(false);
        nMqttClient.disconnect();
        String message = lex.get("disconnected");
        this.setStatusMessage(message);
        // A successful disconnect still reports a ping failure, so the device status shows it as
        // down.
        this.pingFail(message);
      }
      catch(Exception e)
      {
        String message;
        if (e instanceof LocalizableRuntimeException) {
          message = e.getMessage();
        } else {
          message = lex.get("couldNotDisconnect");
        }
        this.setStatusMessage(message);
        this.pingFail(message);
      }
      finally
      {
        this.setCurrentMqttAction(MqttActions.NONE);
      }
    }

    // Runs on every property change, not only on enable changes, so the flag and value resets
    // below follow each edit.
    @Override
    public void changed(Property property, Context context) {
      super.changed(property, context);
      // The isRunning() check keeps enable edits during station load from opening connections.
      if(property == enabled && isRunning())
      {
        if (getEnabled() && !this.isClientConnectedToBroker() && this.getMqttClientDriverNetwork().getEnabled()) {
          // Goes through the connect action, so the connection is made on the network worker.
          this.connect();
        } else if (!getEnabled() && this.isClientConnectedToBroker()) {
          disconnectClient();
        }
      }
      // Credentials and SSL version get 0 only for user login over SSL.
      if (get(connectionType) == BMqttConnectionType.UserLoginOverSSL) {
        this.setFlags(usernameAndPassword, 0);
        this.setFlags(sslVersion, 0);
      } else {
        this.setFlags(usernameAndPassword, 1);
        // Leaving a login connection type clears the stored username and resets the password to
        // its default.
        this.getUsernameAndPassword().setUsername("");
        this.getUsernameAndPassword().setPassword(BPassword.DEFAULT);
        // The SSL version stays at 0 for every non-anonymous type; anonymous sets it to 1.
        if (get(connectionType) != BMqttConnectionType.Anonymous) {
          this.setFlags(sslVersion, 0);
        } else {
          this.setFlags(sslVersion, 1);
        }
      }
      // With LWT disabled, the LWT fields get 1 and are reset to empty topic and message and
      // FireAndForget QoS; retained keeps its value.
      if (this.getBoolean(enableLWT)) {
        this.setFlags(topicForLWT, 0);
        this.setFlags(qosForLWT, 0);
        this.setFlags(retainedForLWT, 0);
        this.setFlags(messageForLWT, 0);
      } else {
        this.setFlags(topicForLWT, 1);
        this.setFlags(qosForLWT, 1);
        this.setFlags(retainedForLWT, 1);
        this.setFlags(messageForLWT, 1);

        this.setTopicForLWT("");
        this.setQosForLWT(BMqttQualityOfService.FireAndForget);
        this.setMessageForLWT("");
      }
    }

    // Read by other components to tell whether a connect or disconnect is in progress.
    public void setCurrentMqttAction(MqttActions action)
    {
      this.currentMqttAction = action;
    }

    public MqttActions getCurrentMqttAction()
    {
      return this.currentMqttAction;
    }

  // Every action on this device is queued on the network's worker; callers get null, never a
  // future to wait on.
  @Override
  public IFuture post(Action action, BValue argument, Context cx) {

    // This path goes through getMqttClientDriverNetwork(), so a device over the device limit
    // throws here instead of queuing the action.
    this.getMqttClientDriverNetwork().getWorker().postAsync(new Invocation(this, action, argument, cx));
    return null;
  }

    // Walks every subscriber point under this device and subscribes or unsubscribes its topic
    // according to the flag.
    private void modifySubscriptionOfAll(boolean subscribe) throws Exception
    {
      // The topic map is rebuilt from scratch on each pass; after an unsubscribe pass it stays
      // empty.
      subscriberMap.clearSubscriberMap();
      // The cursor covers the whole subtree, including points nested in folders.
      ComponentTreeCursor cursor = new ComponentTreeCursor(this, BMqttClientAbstractSubscriberPoint.TYPE,null);
      while(cursor.next(BMqttClientAbstractSubscriberPoint.class))
      {
        BMqttClientAbstractSubscriberPoint subscriberChild = (BMqttClientAbstractSubscriberPoint) cursor.get();
        String topic = subscriberChild.getTopic();
        int flagsOnTopic = subscriberChild.getFlagsOfTopic();

        // Subscribe failures are caught per topic, so one bad topic does not stop the others; such
        // topics are left out of the map.
        if(subscribe)
        {
          //  only topics with flag bit 1 set are subscribed
          if((flagsOnTopic & 1) != 0)
          {
            try {
              // The QoS ordinal is passed as the MQTT QoS level, so enum order must stay 0, 1, 2.
              nMqttClient.subscribe(topic, subscriberChild.getQoS().getOrdinal());
              // A topic is mapped only after its subscribe succeeds, so the map lists only live
              // subscriptions.
              subscriberMap.putTopic(topic, subscriberChild);
            } catch (Exception e) {
              logger.fine(e.getLocalizedMessage());
              logger.fine(lex.getText("cannotSubscribe", new Object[]{topic}));
            }
          }
        }
        else if((flagsOnTopic & 1) != 0)
        {
          // Unsubscribe errors are not caught and end the whole pass, which is handled by
          // disconnectClient's catch block.
          nMqttClient.unSubscribe(topic);
        }
      }// while ends
    }

  // Adds no checks of its own beyond the parent's.
  @Override
  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context context) {
    super.checkAdd(name, value, flags, facets, context);
  }

  // All points share this device's single client instance.
  private void addMqttClientToChildren(){
      this.getPoints().setMqttClient(this.nMqttClient);
    }

  // Selects the client implementation the factory builds on the next connect.
  public SupportedClientEnum getSupportedClient() {
    return supportedClient;
  }

  public void setSupportedClient(SupportedClientEnum supportedClient) {
    // Only takes effect while disconnected; the change is used at the next connect.
    if(this.isClientConnectedToBroker()) return;//  cannot change the client once connected to the broker
    this.supportedClient = supportedClient;
  }

  // Devices may sit directly under the network or in any depth of device folders.
  @Override
  public boolean isParentLegal(BComponent parent) {
    return parent instanceof BAbstractMqttDriverNetwork || parent instanceof BAbstractMqttDriverDeviceFolder;
  }

  // Fills in a missing client ID and counts this device against the network limit before normal
  // startup.
  @Override
  public void started() throws Exception {
    // A generated ID is stored in the property, so the same ID is reused after restarts.
    if (this.getClientID().isEmpty()){
      this.setClientID(MqttClientPaho.generateClientId());
    }
    // The count is shared by every network in the station and is raised on every start.
    String deviceLimit = BAbstractMqttDriverNetwork.incrementDeviceCount();
    if (deviceLimit != null){
      logger.severe(deviceLimit);
      // A device over the limit is faulted and skips super.started(); getMqttClientDriverNetwork()
      // then refuses it by matching the fault cause.
      configFatal(deviceLimit);
      return;
    }
    super.started();
  }

  // Connecting waits for steady state, so the whole component tree, including subscriber points,
  // is loaded first.
  @Override
  public void atSteadyState() throws Exception {
    super.atSteadyState();
    // Faulted devices, including those over the device limit, never auto-connect.
    if (!this.isDisabled() && !this.isFault()) {
      this.doConnect();
    }
  }

  // Holds only the topics subscribed by the most recent connect.
  public MqttSubscriberTopics getSubscriberMap() {
    return subscriberMap;
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private MqttActions currentMqttAction = MqttActions.NONE;
  // Default used by the factory until a different client is set while disconnected.
  private SupportedClientEnum supportedClient = SupportedClientEnum.PAHO;
  private MqttSubscriberTopics subscriberMap = new MqttSubscriberTopics();
  // Connect failures go to warning; per-topic subscribe failures are only logged at fine level.
  private static final Logger logger = Logger.getLogger("abstractMqttDriver.driver");
  // Null until the first connect attempt; replaced by a new instance on each connect.
  private INiagaraMqttClient nMqttClient;
  // Shares the network's lexicon, so the device and network read the same message keys.
  public final static Lexicon lex = BAbstractMqttDriverNetwork.lex;
}
