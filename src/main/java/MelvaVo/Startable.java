/*
 * Contract for objects that can be started and stopped, with no arguments or results.
 */
package MelvaVo;

public interface Startable

{

	void start();

	void stop();
}
