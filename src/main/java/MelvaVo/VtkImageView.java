/*
 * Renders the controller's series through VTK. A reslicer made by the MprViewerSession feeds the
 * render panel, and paintOverlays drives each frame: it reslices and applies the window level,
 * updates the camera through the shared VtkCoordinateMapper, then renders. The constructor sets up
 * rendering only for a series that is non-empty and not loadable, and the methods that use
 * imageSource rely on that setup having run. resetView marks the camera for a rebuild on the next
 * paint.
 */
package MelvaVo;

import SolneRix.ImageId;

import StringUtilities.StringPad;

import com.syrobex.lib.imaging.WindowLevel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.PrintStream;

import vtk.vtkCamera;
import vtk.vtkRenderer;

public final class VtkImageView implements ViewerController {

    final ViewportModel controller;
    final VtkImagePanel renderWindow;
    private ImageReslicer imageSource;
    private final VtkCoordinateMapper viewport = new VtkCoordinateMapper(this);

    public VtkImageView(ViewportModel controller, VtkImagePanel renderWindow) {

        this.controller = controller;
        this.renderWindow = renderWindow;

        DatasetSeries series = this.controller.getSeries();
        if (!series.isEmpty() && !series.isLoadable()) {
            initializeRendering();
        }
    }

    /**
     * Convenience method for getting the current series getModel and
     * casting it to teh correct type.
     */
    private MprViewerSession getImageModel() {
        return (MprViewerSession) controller.getSeries();
    }

    /**
     * Create a WindowLevel describing the View's current display state.
     *
     * @return A WindowLevel describing the current display state
     */
    private WindowLevel computeWindowLevel() {
        // Maps the lower and upper bounds of the stored window level through the image's real
        // transform and builds a new level from that range. On an ImageLoadException the stored
        // level is used unchanged.
        WindowLevel sourceWL = controller.getDisplayParameters()
                .getWindowLevel();
        WindowLevel result;
        try {
            ImageData type = controller.getImageBounds()
                    .getRealTransform();
            double min = type.transform(sourceWL.getLower());
            double max = type.transform(sourceWL.getUpper());
            result = WindowLevel.createWindowLevelFromRange(min, max);
        } catch (ImageLoadException e) {
            result = sourceWL;
        }

        return result;
    }

    private void initializeRendering() {
        MprViewerSession model = getImageModel();
        ImageId currentImage = model.getCurrentImageId();

        // Initialize the ImageSource to the MprViewerSession's current point
        // in the series
        imageSource = model.createReslicer(currentImage);

        // The reslicer output becomes the panel's input, shown at slice 0; the slice position
        // itself is applied later by updateRendering.
        renderWindow.setInput(imageSource.getOutput());
        renderWindow.setZSlice(0);

        // Use a parallel projection camera
        vtkRenderer renderer = renderWindow.GetRenderer();
        vtkCamera camera = renderer.GetActiveCamera();
        // With parallel projection on, the parallel scale set by VtkCoordinateMapper controls the
        // zoom.
        camera.ParallelProjectionOn();
    }

    public void previousImage() {
    }

    public void zoomIn() {
        // The three interpolation methods differ: zoomIn uses nearest reslicing with actor
        // interpolation off, zoomOut uses nearest reslicing with it on, and nextImage uses cubic
        // reslicing with it on.
        imageSource.setNearestInterpolation();

        renderWindow.getImageActor().InterpolateOff();
    }

    public void zoomOut() {
        imageSource.setNearestInterpolation();

        renderWindow.getImageActor().InterpolateOn();
    }

    public void nextImage() {
        imageSource.setCubicInterpolation();

        renderWindow.getImageActor().InterpolateOn();
    }

    private void updateRendering() {
        // Ask the resliced to paint into the new mapper
        imageSource.applySlice(controller.getImageBounds(), getImageModel().currentSliceLocation());

        // Set the new mapping WindowLevel level
        WindowLevel wl = computeWindowLevel();
        renderWindow.setWindowLevel(wl);

        // The display extent comes from the reslice output just produced, so the actor shows
        // exactly that slice.
        int[] extent = imageSource.getOutput()
                .GetExtent();

        renderWindow.getImageActor()
                .SetDisplayExtent(extent);
    }

    public void dumpState(PrintStream out, int indentLevel) {
        String spaces = StringPad.getIndentSpaces(indentLevel);
        String idHash = Integer.toHexString(System.identityHashCode(this));
        out.println(spaces + this + " identity hash: " + idHash);

        // The reslicer's details are nested one indent level deeper.
        imageSource.dump(out, indentLevel + 1);

        out.println(renderWindow.getImageActor()
                            .Print());
    }

    public void resetView() {
        viewport.invalidate();
    }

    public boolean isDisplayingImage() {
        return true;
    }

    public void scrollUp() {
        scrollDown();
    }

    public void scrollDown() {

    }

    public void paintOverlays(Graphics2D g, Dimension sizeHint) {
        // The slice and window level are updated before the camera, and rendering comes last so
        // the frame reflects both.
        updateRendering();
        viewport.updateCamera();
        renderWindow.Render();
    }

    public void paintAnnotations(Graphics2D g, Dimension sizeHint) {

    }

    public ViewTransform getCurrentModel() {
        return viewport;
    }
}
