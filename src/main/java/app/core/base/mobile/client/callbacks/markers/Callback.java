/*
 * Declares an empty marker interface with no methods to implement.
 */
package app.core.base.mobile.client.callbacks.markers;

public interface Callback {


}
