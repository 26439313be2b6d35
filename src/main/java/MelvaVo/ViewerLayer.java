/*
 * Base for single-cell image viewer layouts: a subclass supplies the title, and this class builds
 * a grey-bordered viewing area with it, a 1x1 grid, key-image drag sources and image-editor drop
 * listeners. Viewports from either factory method have their cursor turned off. Sync state and the
 * cursor live on the viewer's main controller, so they are shared with everything else using it.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;

public abstract class ViewerLayer extends AbstractViewerLayout
{
    public ViewerLayer(ViewerFrame hostFrame)
    {
        super(hostFrame);
    }

    /**
     * Gets the title that will be shown on the module
     * @return the title
     */
    public abstract String getTitle();

    public final ViewingArea getImageSet()
    {
        // Each call builds a new viewing area; nothing is cached here.
        ViewingArea imageGrid = new ViewingArea(getTitle(), this.viewer, this);
        imageGrid.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        return imageGrid;
    }

    public SeriesView createViewport(ViewingArea parent, int slotNo, DatasetSeries dataset)
    {
        SeriesView slot = super.createViewport(parent, slotNo, dataset);
        // Set after the superclass builds the slot, so it overrides whatever the superclass chose.
        slot.cursorEnabled = false;
        return slot;
    }

    public SeriesView createDefaultViewport(ViewingArea parent, int slotNo)
    {
        SeriesView imageViewport = super.createDefaultViewport(parent, slotNo);
        imageViewport.cursorEnabled = false;
        return imageViewport;
    }

    public final ViewLayout getLayout()
    {
        return new GridLayoutSpec(1,1);
    }

    public ImageDragSourceBase createAnnotationLayer(ImageView host)
    {
        return new KeyImageDragSource(host);
    }

    public AbstractDropListener createPresentation(ImageView view)
    {
        return new ImageEditorDropListener(view);
    }

    public final boolean isSynced()
    {
        return viewer.mainController.synced;
    }

    public final void setSynced(boolean value)
    {
        viewer.mainController.synced = value;
    }

    public final Cursor getCursor()
    {
        // The cursor follows the controller's active tool, so it changes with the tool.
        return viewer.mainController.activeTool.getCursor();
    }

    public final boolean isMultiImage()
    {
        return true;
    }
}
