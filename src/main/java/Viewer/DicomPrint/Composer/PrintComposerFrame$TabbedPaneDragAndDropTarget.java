package Viewer.DicomPrint.Composer;

import MelvaVo.ImageViewDataFlavors;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Lets an image-view drag switch tabs by hovering over a tab header, and hands drops to the
 * composer state.
 */
public class PrintComposerFrame$TabbedPaneDragAndDropTarget extends DropTargetAdapter
{
    private final PrintComposerFrame frame;

    private PrintComposerFrame$TabbedPaneDragAndDropTarget(final PrintComposerFrame frame) {
        this.frame = frame;
        // 2 is DnDConstants.ACTION_MOVE. The DropTarget attaches itself to the tabbed pane, so no
        // reference is kept.
        new DropTarget(PrintComposerFrame.getTabbedPane(frame), 2, this);
    }

    public void dragOver(final DropTargetDragEvent dropTargetDragEvent) {
        if (!isSupportedDrag(dropTargetDragEvent)) {
            return;
        }
        final int indexAtLocation = PrintComposerFrame.getTabbedPane(frame).indexAtLocation(dropTargetDragEvent.getLocation().x, dropTargetDragEvent.getLocation().y);
        // Reselecting only when the index differs avoids firing a tab change on every dragOver
        // event.
        if (indexAtLocation >= 0 && indexAtLocation < PrintComposerFrame.getTabbedPane(frame).getTabCount() && indexAtLocation != PrintComposerFrame.getTabbedPane(frame).getSelectedIndex()) {
            PrintComposerFrame.getTabbedPane(frame).setSelectedIndex(indexAtLocation);
        }
    }
    
    @Override
    public void dragEnter(final DropTargetDragEvent dropTargetDragEvent) {
        // Called only for its side effect of rejecting unsupported flavors early.
        isSupportedDrag(dropTargetDragEvent);
    }
    
    public static boolean isSupportedDrag(final DropTargetDragEvent dropTargetDragEvent) {
        if (!dropTargetDragEvent.isDataFlavorSupported(ImageViewDataFlavors.IMAGE_VIEW)) {
            dropTargetDragEvent.rejectDrag();
            return false;
        }
        return true;
    }
    
    public void drop(final DropTargetDropEvent dropTargetDropEvent) {
        // The drop goes to the view selected in the current tab, which dragOver may already have
        // switched.
        PrintComposerFrameState.handleDrop(frame.viewingArea.getSelectedSeriesView().getSelectedView(), dropTargetDropEvent);
    }

    public PrintComposerFrame$TabbedPaneDragAndDropTarget(final PrintComposerFrame frame, final PrintComposerFrame$1 ignored) {
        this(frame);
    }
}
