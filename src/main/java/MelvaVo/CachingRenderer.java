package MelvaVo;

import SolneRix.ImageId;

public abstract class CachingRenderer extends FrameBuffer {

	private ImageId lastImageId = null;
	private boolean lastArgument = false;

	public CachingRenderer(VolumeImageManager provider, ImageId image) {
		super(provider, image);
	}

	public abstract void applyPresentation(PixelBuffer presentedPixels, boolean arg);
	
	public final PixelBuffer getBuffer(boolean arg) {
		ImageId image = super.imageId;
		
		//apply the presentation again when the image changed, or when it
		//  was last applied with the flag set and now it is not.
		boolean sameImage = image.equals(lastImageId);
		// A repeat call with the flag now set, after it was clear, reuses the cache without
		// reapplying.
		if ( !sameImage || (this.lastArgument && !arg) ) {
			this.lastImageId = image;
			this.lastArgument = arg;
			// Presentation is applied to the result of one call, and a fresh call is returned
			// below.
			applyPresentation( super.getBuffer(arg), arg );
		}
		
		return super.getBuffer(arg);
	}
	
	public final void invalidateCache() {
		// Clearing the image id forces the next call to reapplying the presentation.
		this.lastImageId = null;
	}
	
}
