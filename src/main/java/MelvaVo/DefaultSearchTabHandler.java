/*
 * Viewer extension that only supplies the default search tab: when asked for that tab it adds the
 * default search pane, and it handles no events and adds no menu or toolbar items.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public final class DefaultSearchTabHandler extends ViewerExtension {

   public DefaultSearchTabHandler(SessionFrame window) {
      super(window.session);
   }

   public final void handleEvent(final ViewerEvent event) {
   }

   /** Adds the default search pane for the default search tab; returns 1 if handled, 0 otherwise. */
   public final int getTabPosition(final TabDescriptor desc, final JTabbedPane tabbedPane) {
      if (desc != TabDescriptor.DEFAULT_SEARCH)
         return 0;

      // Only the extending tabbed pane knows how to build the default search pane; any other pane
      // just gets a logged error.
      if(tabbedPane instanceof ExtendingJTabbedPane) {
         ((ExtendingJTabbedPane)tabbedPane).addDefaultSearchPane();
      }
      else {
         DebugLog.error("JTabbedPane should be an ExtendingJTabbedPane. Can't add default addDefaultSearchPane()..");
      }
      // Returns 1 even when the pane could not be added, so after the logged error the tab still
      // counts as handled.
      return 1;
   }

   public final boolean contributeMenu(final MenuType type, final MinimalMenuInterface menu) {
      return false;
   }

   public final boolean contributeToolBar(final ToolBarContext filter, final JToolBar toolbar) {
      return false;
   }
}
