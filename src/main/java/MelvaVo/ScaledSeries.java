package MelvaVo;

/**
 * Scales a frame series by some factor, delegating the slice count to the wrapped series.
 */
public final class ScaledSeries extends ImageSlice {

   private final ImageSlice delegate;
   private final ImageData settings;


   public ScaledSeries(final ImageGeometry geometry, final double someScalingFactor, final ImageSlice ds, final ImageData lut) {
      super(geometry, someScalingFactor);
      delegate = ds;
      settings = lut;
   }


   public final int getSliceCount() {
      return delegate.getSliceCount();
   }


   public final ImageData getRealTransform() throws ImageLoadException {
      return settings;
   }
}
