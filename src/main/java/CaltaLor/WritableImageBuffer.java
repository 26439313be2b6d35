/*
 * Write target for image pixel data, filled one slice at a time.
 */
package CaltaLor;

public interface WritableImageBuffer {

	public int size(); 

	public void setImagePixels(short[] data, int offset, int length, int sliceIndex);

}
