package MelvaVo;

/**
 * ConverterFactory
 * <p/>
 * Creates a measurement item for an image placement.
 */
public final class ConverterFactory implements ItemResolver  {
    /**
     * Every placement becomes a linear measurement built from its frame, image id and position.
     */
    public final Annotation createItem(final ImagePlacement placement) {
        final LinearMeasurementTool toolItem = new LinearMeasurementTool(
                placement.getFrame(), placement.getImageId(), placement.getPosition());
        return toolItem;
    }


    /**
     * A fixed priority of 1 whatever the placement.
     */
    public final int getPriority(final ImagePlacement placement) {
        return 1;
    }
}
