// Stand-in of the host framework: named hints attached to a slot.
package javax.baja.sys;

import java.util.HashMap;
import java.util.Map;

public final class BFacets extends BObject
{
  public static BFacets make(String name, Object value)
  {
    BFacets facets = new BFacets();
    facets.values.put(name, value);
    return facets;
  }

  public static BFacets makeBoolean(String trueText, String falseText)
  {
    BFacets facets = make("trueText", trueText);
    facets.values.put("falseText", falseText);
    return facets;
  }

  private final Map<String, Object> values = new HashMap<>();
}
