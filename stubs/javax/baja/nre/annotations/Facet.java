// Stand-in of the host framework: an annotation the host's slot generator reads; nothing processes it here.
package javax.baja.nre.annotations;

public @interface Facet { String name(); String value(); }
