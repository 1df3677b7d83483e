// Stand-in of the host framework: the context passed along with a change or an invocation.
package javax.baja.sys;

public interface Context {}
