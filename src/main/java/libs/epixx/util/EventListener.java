/*
 * Marker interface with no methods; it only types the target of an Event.
 */
package libs.epixx.util;

public interface EventListener {

}
