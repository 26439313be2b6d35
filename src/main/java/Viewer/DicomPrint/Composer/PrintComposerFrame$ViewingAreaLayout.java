package Viewer.DicomPrint.Composer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Layout manager for each film tab. It sizes and places the shared viewing area at the film bounds
 * computed by the state for that container.
 */
public class PrintComposerFrame$ViewingAreaLayout implements LayoutManager
{
    private final PrintComposerFrame frame;

    private PrintComposerFrame$ViewingAreaLayout(final PrintComposerFrame frame) {
        this.frame = frame;
    }

    @Override
    public void removeLayoutComponent(final Component component) {
    }
    
    @Override
    public void layoutContainer(final Container container) {
        // Uses the frame's viewing area rather than the container's children, so it positions
        // whichever tab currently holds it.
        PrintComposerFrame.getViewingArea(frame).setBounds(frame.getState().getFilmBounds(container));
    }
    
    @Override
    public void addLayoutComponent(final String s, final Component component) {
    }
    
    @Override
    public Dimension minimumLayoutSize(final Container container) {
        // The minimum size equals the preferred size, so the film is never laid out smaller than
        // its computed bounds.
        return this.preferredLayoutSize(container);
    }
    
    @Override
    public Dimension preferredLayoutSize(final Container container) {
        return frame.getState().getFilmBounds(container).getSize();
    }

    public PrintComposerFrame$ViewingAreaLayout(final PrintComposerFrame frame, final PrintComposerFrame$1 ignored) {
        this(frame);
    }
}
