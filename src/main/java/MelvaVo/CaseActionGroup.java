/*
 * Base for a viewer extension offering three actions, each as both a toolbar button and a menu
 * item, with labels, tooltips, icons and the command handler supplied by subclasses.
 * createControls must run before setActive, contributeMenu or contributeToolBar, because those use
 * the six control fields it fills and would throw NullPointerException on nulls. The primary
 * action goes to the primary menu, the secondary and tertiary ones go to the secondary menu, and
 * all three go on the primary toolbar.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

public abstract class CaseActionGroup extends ViewerExtension
{
    public ToolbarButton primaryButton;
    public ToolbarButton secondaryButton;
    public ToolbarButton tertiaryButton;

    public ToolMenuItem primaryMenuItem;
    public ToolMenuItem secondaryMenuItem;
    public ToolMenuItem tertiaryMenuItem;

    public CaseActionGroup(ViewerSession session)
    {
        super(session);
    }

    /**
     * Every control is built with the same getActionContext handler. The primary icon is looked up
     * by name, and the toolbar button then swaps in a 50 by 24 scaled version while the menu item
     * keeps the unscaled one.
     */
    public void createControls()
    {
        primaryButton = new ToolbarButton(
                getPrimaryLabel(), getPrimaryTooltip(), IconLoader.getIcon(getPrimaryIconName()),
                getActionContext());
        primaryButton.setIcon(IconLoader.getScaledIcon(getPrimaryIconName(), 50, 24));
        secondaryButton = new ToolbarButton(
                getSecondaryLabel(), getSecondaryTooltip(), getSecondaryIcon(), getActionContext());
        tertiaryButton = new ToolbarButton(
                getTertiaryLabel(), getTertiaryTooltip(), getTertiaryIcon(), getActionContext());

        primaryMenuItem = new ToolMenuItem(
                getPrimaryLabel(), getPrimaryTooltip(), IconLoader.getIcon(getPrimaryIconName()),
                KeyEvent.VK_UNDEFINED, getActionContext());
        secondaryMenuItem = new ToolMenuItem(
                getSecondaryLabel(), getSecondaryTooltip(), getSecondaryIcon(),
                KeyEvent.VK_UNDEFINED, getActionContext());
        tertiaryMenuItem = new ToolMenuItem(
                getTertiaryLabel(), getTertiaryTooltip(), getTertiaryIcon(),
                KeyEvent.VK_UNDEFINED, getActionContext());
    }

    public abstract CommandHandler getActionContext();

    public abstract String getTertiaryLabel();
    public abstract String getTertiaryTooltip();
    public abstract ImageIcon getTertiaryIcon();

    public abstract String getSecondaryLabel();
    public abstract String getSecondaryTooltip();
    public abstract ImageIcon getSecondaryIcon();

    public abstract String getPrimaryLabel();
    public abstract String getPrimaryTooltip();
    public abstract String getPrimaryIconName();

    /**
     * Enables or disables all six controls together.
     */
    public void setActive(boolean activate)
    {
        primaryButton.setEnabled(activate);
        secondaryButton.setEnabled(activate);
        tertiaryButton.setEnabled(activate);

        primaryMenuItem.setEnabled(activate);
        secondaryMenuItem.setEnabled(activate);
        tertiaryMenuItem.setEnabled(activate);
    }

    @Override
    public boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu)
    {
        // Returns true only when something was added, so other menu types are left untouched.
        if (menuType == MenuEventType.PRIMARY_MENU) {
            menu.add(primaryMenuItem);
            return true;
        } else if (menuType == MenuEventType.SECONDARY_MENU) {
            menu.add(secondaryMenuItem);
            menu.add(tertiaryMenuItem);
            return true;
        }

        return false;
    }

    @Override
    public boolean contributeToolBar(ToolBarContext toolbarContext, JToolBar toolBar)
    {
        // Only the primary toolbar context gets buttons, and the separators set the primary button
        // apart from the other two.
        if (toolbarContext == ToolBarContext.PRIMARY) {
            toolBar.add(primaryButton);
            toolBar.addSeparator();
            toolBar.add(secondaryButton);
            toolBar.add(tertiaryButton);
            toolBar.addSeparator();
            return true;
        }

        return false;
    }
}
