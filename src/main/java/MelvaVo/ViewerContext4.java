package MelvaVo;

import SolneRix.ImageId;

public interface ViewerContext4 {

	/**
	 * Accessors for the dataset, image id, image data and annotations of the current context.
	 */
	public abstract DatasetSeries getDataset();

	public abstract ImageId getImageId();

	public abstract ImageData getImageData();
	
	public abstract AnnotationSet getAnnotations();

}
