/*
 * Contract for a viewing area that holds FrameBuffer images: implementers report layout and
 * visibility, answer membership and selection queries, add, show, hide, select and remove images,
 * and return a PixelBuffer by index.
 */
package MelvaVo;

public interface ImageViewerSite
{

	public MetricsSource getLayout();

	public boolean isVisible();

	public boolean isImageSelected( FrameBuffer frameBuffer );

	public boolean containsImage(FrameBuffer frameBuffer);

	public void addImage(FrameBuffer frameBuffer);

	public void hideImage(FrameBuffer frameBuffer);

	public void selectImage(FrameBuffer frameBuffer);

	public void removeImage(FrameBuffer frameBuffer);

	public void showImage(FrameBuffer frameBuffer);

	public void setImageSelected(FrameBuffer frameBuffer, boolean selected);

    public PixelBuffer getImageAt(int index);

}
