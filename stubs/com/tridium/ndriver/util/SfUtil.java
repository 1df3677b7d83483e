// Stand-in of the host framework: slot facet helpers.
package com.tridium.ndriver.util;

import javax.baja.sys.BFacets;

public final class SfUtil
{
  public static BFacets incl(String... names) { return BFacets.make("incl", String.join(",", names)); }
}
