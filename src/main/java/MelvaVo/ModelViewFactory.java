/*
 * Item resolver that builds an EllipseMeasurementTool from an ImagePlacement's frame, image id and
 * position, and reports the fixed priority 3 for every placement.
 */
package MelvaVo;

public final class ModelViewFactory implements ItemResolver {
	@Override
	public final EllipseMeasurementTool createItem(ImagePlacement model)
    {
        EllipseMeasurementTool instance;
        instance = EllipseMeasurementTool.create(
            model.getFrame(), model.getImageId(), model.getPosition()
        );
        return instance;
    }

	@Override
	public final int getPriority(ImagePlacement placement)
    {
        byte priority;
        priority = ((byte) (3));
        return priority;
    }
}
