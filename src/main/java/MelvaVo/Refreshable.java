/*
 * Declares a single no-argument refresh call for implementers to provide.
 */
package MelvaVo;

public interface Refreshable {
   void refresh();
}
