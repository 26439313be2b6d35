package MelvaVo;

import SolneRix.ImageId;

/**
 * Implemented by whatever gives a tool its current dataset, image, position and settings.
 */
public interface Placement {

	/**
	 * Accessors for the dataset, image id, position and settings of the current context.
	 */
	public abstract DatasetSeries getFrame();

	public abstract ImageId getImageId();

	public abstract Coordinate4D getPosition();
	
	public abstract ToolSettings getSettings();

}
