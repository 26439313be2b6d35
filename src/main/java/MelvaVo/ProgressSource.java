/*
 * Exposes a progress value as a long, plus a finish call.
 */
package MelvaVo;

public interface ProgressSource
{
	public long getProgressValue();
	public void finish();
}
