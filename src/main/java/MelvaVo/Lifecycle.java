/*
 * Two-method contract, start and stop, with no arguments or results.
 */
package MelvaVo;

public interface Lifecycle {
	public void start();

	public void stop();
}
