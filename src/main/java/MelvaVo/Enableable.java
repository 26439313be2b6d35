/*
 * Declares one operation that switches an object on or off.
 */
package MelvaVo;

public interface Enableable {
	public void setEnabled(boolean bln);
}
