package com.norderio.mqttClientDriver.point;

import com.tridium.util.ComponentTreeCursor;
import com.norderio.mqttClientDriver.BAbstractMqttDriverDevice;
import com.norderio.mqttClientDriver.BAbstractMqttDriverNetwork;
import com.norderio.mqttClientDriver.clients.INiagaraMqttClient;
import com.norderio.mqttClientDriver.proxyExt.BMqttClientAbstractProxyExt;
import com.norderio.mqttClientDriver.proxyExt.subscribers.BMqttClientAbstractSubscriberPoint;

import java.util.ArrayList;
import java.util.List;

import javax.baja.agent.AgentList;
import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
/**
 * This class is used to take care of all point stuff beneath the DeviceExt
 *
 */
public class BMqttClientDriverPointDeviceExt extends BPointDeviceExt
{

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMqttClientDriverPointDeviceExt.class);

  private INiagaraMqttClient nMqttClient;

  
  public final BAbstractMqttDriverNetwork getMqttClientDriverNetwork()
  {
     return (BAbstractMqttDriverNetwork)getNetwork();
  }

  public final BAbstractMqttDriverDevice getMqttClientDriverDevice()
  {
    return (BAbstractMqttDriverDevice)getDevice();
  }


  public Type getDeviceType() { return BAbstractMqttDriverDevice.TYPE; }

  public Type getPointFolderType() { return BMqttClientDriverPointFolder.TYPE; }

  public Type getProxyExtType() { return BMqttClientAbstractProxyExt.TYPE; }

  /**
   * Storing the client and then pushing it down keeps every existing folder and proxy extension on
   * the same client.
   */
  public void setMqttClient(INiagaraMqttClient nMqttClient) {
    this.nMqttClient = nMqttClient;
    provideMqttClientToChildren();
  }

  public final AgentList getAgents(Context cx)
    {
      AgentList list = super.getAgents(cx);
      // The generic point manager is removed from the views offered for this extension.
      list.remove("ndriver:NPointManager");
      return list;
    }

  private void provideMqttClientToChildren() { // hand the MQTT client to every point folder and proxy extension beneath this extension
    // The cursor walks the whole subtree, so folders nested at any depth are reached.
    ComponentTreeCursor c = new ComponentTreeCursor(this, null);
    while (c.next())
    {
      BValue   value = c.get();
      if((value instanceof BMqttClientDriverPointFolder))
      {
        ((BMqttClientDriverPointFolder)value).setMqttClient(nMqttClient);
      }
      else if (value instanceof BMqttClientAbstractProxyExt)
      {
        ((BMqttClientAbstractProxyExt)value).setMqttClient(nMqttClient);
      }
    }


  }

  /**
   * Points and folders added later get the client stored here; if setMqttClient has not run yet
   * they receive null until it does.
   */
  public void added(Property property, Context context)
  {

    BValue value = this.get(property);
    if (value instanceof BControlPoint) // a point was added -> initialize its MQTT proxy extension
    {
      BComponent[] children = ((BComponent)value).getChildComponents();
      for (BComponent child : children)
      {
        if (child instanceof BMqttClientAbstractProxyExt)
        {
          BMqttClientAbstractProxyExt proxyExt = ((BMqttClientAbstractProxyExt)child);
          // Here the flags are reset before the client is set; the folder does the same two steps
          // in the other order.
          proxyExt.initializePoint();
          proxyExt.setMqttClient(nMqttClient);
        }
      }
    }
    else if (value instanceof BMqttClientDriverPointFolder) // a point folder was added
    {
      ((BMqttClientDriverPointFolder)value).setMqttClient(nMqttClient);
    }
    super.added(property, context);
  }



  //collects the enabled subscriber points whose topic matches, either exactly or by wildcard pattern
  public List<BMqttClientAbstractSubscriberPoint> findThePointTopicIsSubscribedTo(String topic, boolean onlyPerfectMatch) {
    BMqttClientAbstractSubscriberPoint subscriberChild;
    String topicSubscribed;
    List<BMqttClientAbstractSubscriberPoint> listBMqttSubscribeExt = new ArrayList<>();
    ComponentTreeCursor cursor = new ComponentTreeCursor(this, BMqttClientAbstractSubscriberPoint.TYPE, null);
        // The cursor visits only subscriber points, so folders and other proxy extensions are
        // never tested against the topic.
        while (cursor.next(BMqttClientAbstractSubscriberPoint.class)) {
          subscriberChild = (BMqttClientAbstractSubscriberPoint) cursor.get();
          if (subscriberChild == null) {
            continue;
          }
          topicSubscribed = subscriberChild.getTopic();

          // Only points whose topic flags have the lowest bit set and that are enabled can
          // receive; a disabled point is skipped even when its topic matches.
          if (((subscriberChild.getFlagsOfTopic() & 1) != 0) && subscriberChild.getEnabled()) {
            if (onlyPerfectMatch) {
              if (topicSubscribed.equals(topic)) {
                listBMqttSubscribeExt.add(subscriberChild);
                // With an exact match requested the result holds at most one point, the first
                // found in tree order; later points with the same topic are not returned.
                break; // stop at the first exact match
              }
            }
            else if (checkForTopicMatching(topicSubscribed, topic)) {
                listBMqttSubscribeExt.add(subscriberChild);
              }
          }


      }
    return listBMqttSubscribeExt;
  }



  //matches a topic filter with '+' and '#' wildcards against the topic a message arrived on

  private boolean checkForTopicMatching(String topicOfPoint, String topicWhereMessageArrived){
    // Without any wildcard character the filter is compared as a plain string.
    boolean singleMatching= false, multiMatching =false;

    if (topicOfPoint.contains("+")){
      singleMatching= true;
    }
    if (topicOfPoint.contains("#")){
      multiMatching= true;
    }

      if(!singleMatching && !multiMatching){ //if both are false
      return topicOfPoint.equals(topicWhereMessageArrived);
      }

    // Both strings are split on '/'; String.split drops trailing empty levels, so "a/b/" and "a/b"
    // split to the same two levels.
    String[] topicOfPointArr = topicOfPoint.split("/");
    String[] topicWhereMessageArrivedArr = topicWhereMessageArrived.split("/");
    int topicWhereMessageArrivedLength= topicWhereMessageArrivedArr.length;

    int i=0;
    while (i< topicOfPointArr.length){
      // The filter has more levels than the topic, so it cannot match, e.g. "a/+/c" against "a/b",
      // unless the next level is a closing '#', which also matches its parent level: "a/#" and "a".
      if(i>=topicWhereMessageArrivedLength){
        return "#".equals(topicOfPointArr[i]);
      }
      // '+' accepts exactly one level of any content, so "a/+/c" matches "a/x/c" but not
      // "a/x/y/c".
      if(topicWhereMessageArrivedArr[i].equals(topicOfPointArr[i]) || "+".equals(topicOfPointArr[i]) ){
        i++;
      }else if ("#".equals(topicOfPointArr[i])){ //'#' matches all remaining levels
        return true;
      }else{
        return false;
      }
    }
    // Every filter level matched; leftover topic levels mean no match, e.g. "a/+" against "a/b/c".
    if(topicOfPointArr.length< topicWhereMessageArrivedLength){
      return false;
    }else{
      return true;
    }
  }




}
