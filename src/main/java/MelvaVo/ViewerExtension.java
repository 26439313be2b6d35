package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public abstract class ViewerExtension
{
    /**
     * Public and not final, so it can be replaced after construction.
     */
    public ViewerSession owner;

    /**
     * The owner may be null here. getOwner returns whatever the field holds at the time of the
     * call, including a later replacement.
     */
    public ViewerExtension(ViewerSession owner)
    {
        this.owner = owner;
    }

    public final ViewerSession getOwner()
    {
        return owner;
    }

    /**
     * Contributes menu entries.
     *
     * @param menuType of Menu
     * @param menu     Menu
     * @return true if menu added or false if not
     */
    public abstract boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu);

    /**
     * Contributes tool bar entries.
     *
     * @param context ToolBarContext
     * @param toolBar ToolBar
     * @return true if entries were added or false if not
     */
    public abstract boolean contributeToolBar(ToolBarContext context, JToolBar toolBar);

    /**
     * Defaults to the first tab position; subclasses override this to place their tab elsewhere.
     */
    public int getTabPosition(TabDescriptor tabDescriptor, JTabbedPane tabbedPane)
    {
        return 0;
    }

    /**
     * By default nothing is added to a button group, and false reports this.
     */
    public boolean contributeToGroup(ToolbarGroup group, ButtonGroup buttonGroup)
    {
        return false;
    }

    /**
     * Handles a viewer event.
     *
     * @param viewerEvent the event
     */
    public abstract void handleEvent(ViewerEvent viewerEvent);

    /**
     * By default nothing is decorated. Subclasses override this to add their own components to a
     * region.
     */
    public void decorateComponent(ViewerRegion region, Component component)
    {
    }

    /**
     * A null return means this extender provides no settings panel; getModalityPanel follows the
     * same rule.
     */
    public FormPanel getSettingsPanel()
    {
        return null;
    }

    public FormPanel getModalityPanel(Modality modality)
    {
        return null;
    }

    /**
     * By default this ignores activation changes. Override it to react when the extension is
     * switched on or off.
     */
    public void setActive(boolean active)
    {
    }
}
