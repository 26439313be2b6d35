/*
 * An ImageView that, after every move or resize, asks its owner's print composer frame state to
 * reapply true-size scaling to itself.
 */
package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrameState;
import Viewer.Gui.ViewingArea.ImageView;

public final class PrintComposerImageView extends ImageView{

    private final PrintComposer owner;

    public PrintComposerImageView(final PrintComposer pOwner,
        final AbstractViewerLayout pOwnerLayout,
        final SeriesView pModel, final ViewingModel pViewModel,
        final PointLocator pCallback,
        final SeriesSlot pSlot)
    {
        super(pOwnerLayout, pModel, pViewModel, pCallback, pSlot);
        owner = pOwner;
    }

    public final void reshape(final int pX, final int pY,
        final int pWidth,
        final int pHeight)
    {
        // The superclass reshape runs first so that the true-size step sees the new bounds.
        super.reshape(pX, pY, pWidth, pHeight);

        ((PrintComposerFrameState) PrintComposer.frameStateOf(owner).mainController).applyTrueSizeToView(this);
    }
}
