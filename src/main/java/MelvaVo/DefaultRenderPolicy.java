package MelvaVo;

/**
 * Default resolver that creates a simple angle measurement for a placement, with priority 1.
 */
public final class DefaultRenderPolicy implements ItemResolver
{
  /**
   * Fixed priority 1 for every placement.
   */
  public final int getPriority(ImagePlacement mainPlacement)
  {
    return 1;
  }

  public final Annotation createItem(ImagePlacement mainPlacement)
  {
    return new SimpleAngleMeasurementTool(mainPlacement.getFrame(), mainPlacement.getImageId(), mainPlacement.getPosition());
  }
}
