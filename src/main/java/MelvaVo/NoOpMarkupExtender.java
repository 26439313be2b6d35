/*
 * Viewer extension that adds no menu or toolbar entries and ignores every event; its constructor
 * only creates a PresentationStateCache for the window and keeps no reference to it.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

/**
 * Markup extender that contributes no menu or toolbar items.
 */
public final class NoOpMarkupExtender extends ViewerExtension {

    private PresentationStateLoader markupController;

    public NoOpMarkupExtender(ViewerWindow context) {
        super(context.session);
        new PresentationStateCache(context);
    }

    public final void handleEvent(ViewerEvent updateEvent) {
    }

    /**
     * Returning false reports that nothing was added.
     */
    public final boolean contributeMenu(MenuType menu, MinimalMenuInterface menuBar) {
        return false;
    }

    public final boolean contributeToolBar(ToolBarContext toolbar, JToolBar toolBar) {
        return false;
    }

}
