/*
 * Declares forward and inverse index lookup plus swapping and moving of mappings; the two MODE
 * constants name the directions.
 */
package MelvaVo;

public interface IndexMapping {
	public static final int MODE_FORWARD = 0;
	public static final int MODE_REVERSE = 1;

	public int mapIndex(int i);
	public int inverseMapIndex(int i);
	public void swapMapping(int i, int j);
	public void moveMapping(int i, int j);
}
