/*
 * Acts as a ViewerController for when no image is shown. Every view, navigation, scrolling and
 * painting method does nothing, and isDisplayingImage reports false. getCurrentModel has no
 * slice-to-screen mapping to give, so it throws UnsupportedOperationException. A caller that may
 * receive this renderer should check isDisplayingImage before asking for a model.
 */
package MelvaVo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.PrintStream;

public final class DefaultRenderer implements ViewerController
{
    public final void dumpState( final PrintStream printStream, final int n )
    {
    }

    public final void resetView()
    {
    }

    public final void zoomIn()
    {
    }

    public final void zoomOut()
    {
    }

    public final void nextImage()
    {
    }

    public final void previousImage()
    {
    }

    public final boolean isDisplayingImage()
    {
        return false;
    }

    public final void scrollUp()
    {
    }

    public final void scrollDown()
    {
    }

    public final void paintOverlays( final Graphics2D graphics2D, final Dimension dimension )
    {
    }

    public final void paintAnnotations( final Graphics2D graphics2D, final Dimension dimension )
    {
    }

    public final ViewTransform getCurrentModel()
    {
        throw new UnsupportedOperationException( "NullRenderedSlice does not have a slice-to-screen mapping." );
    }
}
