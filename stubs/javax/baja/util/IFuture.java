// Stand-in of the host framework: the handle an asynchronous post may return.
package javax.baja.util;

public interface IFuture {}
