/*
 * Image source for a volume viewer session whose frame buffers are filled by reslicing the volume.
 * The provider holds one reslicer: it is created for the first image id requested, then pointed at
 * each later id's image state and the session's current slice location. Each ReslicedBuffer
 * subscribes to the source's image events, invalidates its cache whenever an image loads, and on
 * dispose unsubscribes and releases the shared reslicer.
 */
package MelvaVo;

import SolneRix.ImageId;

import vtk.vtkImageData;
import vtk.vtkUnsignedShortArray;

public final class PixelBufferProvider extends ImageSeriesSource
{
    /**
     * Null before the first obtainReslicer call and again after releaseReslicer.
     */
    private ImageReslicer reslicer;
    
    public PixelBufferProvider(final MprViewerSession volumeViewer) {
        super(volumeViewer);
        this.reslicer = null;
    }
    
    @Override
	public final FrameBuffer createImage() {
        return new ReslicedBuffer(this);
    }
    
    /**
     * The first call creates the reslicer from the given id; later calls reuse it and only apply
     * the slice for the new id.
     */
    private ImageReslicer obtainReslicer(final ImageId imageId) {
        final MprViewerSession volumeViewer = this.getVolumeViewer();
        if (this.reslicer == null) {
            this.reslicer = volumeViewer.createReslicer(imageId);
        }
        else {
            this.reslicer.applySlice(volumeViewer.getImageState(imageId), volumeViewer.currentSliceLocation());
        }
        return this.reslicer;
    }
    
    private void releaseReslicer() {
        if (this.reslicer != null) {
            this.reslicer.releaseData();
        }
        this.reslicer = null;
    }
    
    private MprViewerSession getVolumeViewer() {
        return (MprViewerSession)super.imageSource;
    }
    
    public static void release(final PixelBufferProvider pixelBufferProvider) {
        pixelBufferProvider.releaseReslicer();
    }
    
    public static ImageReslicer getReslicer(final PixelBufferProvider pixelBufferProvider, final ImageId imageId) {
        return pixelBufferProvider.obtainReslicer(imageId);
    }

    private final class ReslicedBuffer extends CachingRenderer implements ImageLoadListener {
        private ScalarImageData scalarImage;

        public ReslicedBuffer(final VolumeImageManager volumeImageManager) {
            // Starts with the source's current image id and in the INITIALIZED state.
            super(volumeImageManager, volumeImageManager.imageSource.getCurrentImageId());
            this.state = CacheState.INITIALIZED;
            PixelBufferProvider.this.imageSource.imageEvents.addListener(this);
        }

        public final void dispose() {
            PixelBufferProvider.this.imageSource.imageEvents.removeListener(this);
            // The reslicer belongs to the provider, so releasing it here affects every buffer of
            // this provider; the next applyPresentation on any of them creates a new one.
            PixelBufferProvider.release(PixelBufferProvider.this);
            super.discard();
        }

        @Override
        public final void onLoadComplete() {
        }

        @Override
        public final void onLoadFailed(final Throwable t) {
        }

        @Override
        public final void onImageLoaded(final ImageId imageId) {
            this.invalidateCache();
        }

        /**
         * Fills pixelBuffer. It rejects a disposed buffer, picks nearest or cubic interpolation,
         * updates the VTK output and wraps it. It then checks that the last pixel index, size() -
         * 1, lies inside the scalar array before copying. For example, a size of 262144 gives
         * index 262143, so GetSize must exceed 262143.
         */
        @Override
        public final void applyPresentation(final PixelBuffer pixelBuffer, final boolean nearest) {
            if (this.state == CacheState.DISPOSED) {
                throw new IllegalStateException("Attempt to obtain pixel data from a disposed buffer: " + this);
            }
            final ImageReslicer activeReslicer = PixelBufferProvider.getReslicer(PixelBufferProvider.this, this.imageId);
            if (nearest) {
                activeReslicer.setNearestInterpolation();
            }
            else {
                activeReslicer.setCubicInterpolation();
            }
            final vtkImageData imageData = activeReslicer.getOutput();
            // Update makes VTK run the pipeline, so the output holds current data before the
            // scalars are read.
            imageData.Update();
            this.scalarImage = new ScalarImageData(imageData);
            final vtkUnsignedShortArray scalars = this.scalarImage.scalars;
            final int n = this.size() - 1;
            if (n >= scalars.GetSize()) {
                throw new ArrayIndexOutOfBoundsException("Attempt to read off end of vtkDataArray: index = " + n + ", array size = " + scalars.GetSize());
            }
            pixelBuffer.copyPixelsFromShortArray(scalars.GetVoidPointer(0));
        }
    }
}
