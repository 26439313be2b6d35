package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Run once the view it waits for has changed, to put back a state saved before the change.
 */
public interface RestoreCallback
{
    /**
     * Called with the view whose change it waited for.
     */
    void onViewChanged(ImageView view);
}
