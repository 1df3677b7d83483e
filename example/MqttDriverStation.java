import com.norderio.mqttClientDriver.BAbstractMqttDriverDevice;
import com.norderio.mqttClientDriver.BAbstractMqttDriverNetwork;
import com.norderio.mqttClientDriver.proxyExt.subscribers.BMqttClientAbstractSubscriberPoint;
import com.norderio.mqttClientDriver.util.BMqttConnectionType;

import javax.baja.control.BControlPoint;
import javax.baja.control.BStringPoint;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/**
 * The start: does the host's part for one station with an MQTT network, one device on the broker
 * HOST:PORT and a string point subscribed to TOPIC. Prints the device's status message and each
 * new value of the point; stops when standard input closes.
 * Args: HOST PORT TOPIC
 */
public class MqttDriverStation
{
  public static void main(String[] args) throws Exception
  {
    // The network sits under a station root so that starting the root starts the network, its
    // device and the point together.
    BComponent station = new BComponent();
    BAbstractMqttDriverNetwork network = new BAbstractMqttDriverNetwork();
    station.add("MqttNetwork", network);

    BAbstractMqttDriverDevice device = new BAbstractMqttDriverDevice();
    device.setConnectionType(BMqttConnectionType.Anonymous);
    device.setBrokerIpAddress(args[0]);
    device.setBrokerPort(Integer.parseInt(args[1]));
    network.add("device", device);

    // Only changes of out are printed; changes to the point's other slots are ignored.
    BStringPoint point = new BStringPoint()
    {
      public void changed(Property property, Context cx)
      {
        if (property == BControlPoint.out) System.out.println(args[2] + " -> " + getOut());
      }
    };
    BMqttClientAbstractSubscriberPoint subscriber = new BMqttClientAbstractSubscriberPoint();
    subscriber.setTopic(args[2]);
    point.setProxyExt(subscriber);
    device.getPoints().add("point", point);

    station.start();
    System.out.println("network: " + network.getStatus() + " " + network.getFaultCause());
    System.out.println("device: " + device.getStatusMessage());
    // Subscribing comes after start: the subscribe action is refused with notConnected while the
    // device has no broker connection.
    subscriber.subscribe();

    // Blocks until standard input ends; values that arrive meanwhile still print from changed.
    while (System.in.read() != -1) { }
    station.stop();
    System.out.println("device: " + device.getStatusMessage());
  }
}
