// Stand-in of the host framework: the ids of the views offered for a component.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.Arrays;

public class AgentList extends ArrayList<String>
{
  public AgentList(String... agentIds) { super(Arrays.asList(agentIds)); }
}
