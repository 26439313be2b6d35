/*
 * A one-method interface whose implementations act on a ViewerSession passed to applyTo.
 */
package MelvaVo;

public interface ConfigApplier {
	void applyTo(ViewerSession session);
}
