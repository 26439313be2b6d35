package MelvaVo;

/**
 * An almost-trivial implementation of {@link ItemResolver} that produces
 * {@link MultiLineTextTool} objects.
 * <p>
 * The factory has no state, so it always behaves the same.
 */
public final class DataSourceFactory implements ItemResolver {

    public DataSourceFactory() { }

    /**
     * Create an {@link Annotation} instance for the supplied {@link ImagePlacement}.
     * <p>
     * This implementation just creates a {@link MultiLineTextTool} object at the
     * position of the placement.
     *
     * @param placement
     *        an <code>ImagePlacement</code> object; cannot be null
     *
     * @return an <code>Annotation</code> instance at the placement's position
     *
     * @see #getPriority(ImagePlacement)
     */
    public Annotation createItem(final ImagePlacement placement) {
        // Only the position of the placement is used.
        return new MultiLineTextTool(placement.getPosition());
    }

    /**
     * Return the priority of the supplied <code>ImagePlacement</code> object.
     * This implementation returns zero for each placement.
     *
     * @param placement
     *        any non-null <code>ImagePlacement</code> object
     *
     * @return the priority for the object
     *
     * @see #createItem(ImagePlacement)
     */
    public int getPriority(final ImagePlacement placement) {
        // Every placement gets the same priority.
        return 0;
    }
}
