/*
 * Builds a CobbAngleTool from a placement's frame, image id and position, and always reports
 * priority 1.
 */
package MelvaVo;

public final class CobbAngleToolFactory implements ItemResolver
{
	public final Annotation createItem(ImagePlacement place)
	{
		return new CobbAngleTool(place.getFrame(), place.getImageId(), place.getPosition());
	}

	public final int getPriority(ImagePlacement place)
	{
		return 1;
	}
}
