/*
 * Declares what an image viewer context supplies: a row count, images by id, the current series, a
 * time in milliseconds and a refresh hook.
 */
package MelvaVo;

import SolneRix.ImageId;

public interface ImageViewerContext extends TimedValue {

	public int getRowCount();
	
	public FrameBuffer getImage(ImageId iid);
	
	public DatasetSeries getPresentation();
	
	public long getTimeMillis();
	
	public void refresh();
	
}
