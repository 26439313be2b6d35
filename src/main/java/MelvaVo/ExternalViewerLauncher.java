package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Launches a third-party viewer on the window's current series from a menu item and a toolbar
 * button, which are enabled only while the launcher applies to that series.
 */
public abstract class ExternalViewerLauncher implements CommandHandler
{
    public final ViewerWindow window;
    public final JMenuItem launchMenuItem;
    public final JButton launchButton;
    private final EventListener listener;

    public ExternalViewerLauncher(ViewerWindow window)
    {
        this.window = window;
        // Both factory methods run inside this constructor, so subclass overrides run before the
        // subclass's own fields are set; the menu item is made before the button.
        this.launchMenuItem = createMenuItem();
        this.launchButton = createButton();
        // The item and button follow the series of the selected view. The window holds its
        // listeners weakly, so this launcher keeps its own.
        listener = new EventListener()
        {
            public void eventReceived(EventObject event)
            {
                updateState();
            }
        };
        window.addEventListener(ImageViewSelectedEvent.class, listener);
        window.addEventListener(GridSeriesChangedEvent.class, listener);
    }

    public abstract ImageIcon getIcon();

    public abstract JMenuItem createMenuItem();

    public abstract String getLaunchName();

    public abstract boolean isApplicable(SeriesView seriesView);

    /**
     * True when the configured application can be used at all.
     */
    public abstract boolean shouldHideButton();

    public abstract boolean launchViewer(SeriesView seriesView) throws IOException;

    public JButton createButton()
    {
        ToolbarButton button = new ToolbarButton("LAUNCH-EXTERNAL-VIEWER-BUTTON", "Launch " + getLaunchName(), getIcon(), this);
        // Stays disabled until the first selection or series change event calls updateState.
        button.setEnabled(false);
        return button;
    }

    /**
     * Enables the item and button when the launcher applies to the current series.
     */
    public void updateState()
    {
        SeriesView current = window.getCurrentPage();
        boolean applicable = current != null && isApplicable(current);
        launchMenuItem.setEnabled(applicable);
        // createButton can be overridden to return null, so the button is optional while the menu
        // item is not.
        if (launchButton != null)
        {
            launchButton.setEnabled(applicable);
        }
    }

    /**
     * Shows what the launcher is doing in the window's status bar.
     */
    public final void showStatus(String message)
    {
        window.status.showStatus(message);
    }

    public void handleAction(ActionEvent e)
    {
        SeriesView current = window.getCurrentPage();
        // With no current series view there is nothing to launch, and the action does nothing.
        if (current == null)
        {
            return;
        }
        try
        {
            launchViewer(current);
        }
        catch (IOException ex)
        {
            // A launch that throws IOException is only logged; nothing is shown to the user here.
            DebugLog.exception("Unable to launch " + getLaunchName(), ex);
        }
    }
}
