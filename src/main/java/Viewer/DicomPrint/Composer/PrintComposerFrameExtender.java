/*
 * Builds the DICOM print composer's menu items, toolbar buttons and popup tool menu, and keeps
 * them in step with the frame's composer state. The constructor stores the frame and calls
 * createControls. That first lets the superclass build its primary, secondary and tertiary
 * controls, then creates the items and buttons here, binds the orientation buttons to the working
 * protocol, and subscribes to printer configuration changes. When the current printer
 * configuration changes, or setActive is called, the layout, orientation and film-size controls
 * are enabled by what the configuration supports. Commands go through one shared
 * PrintComposerActionListener, and Ctrl+P is routed to a key listener that prints the frame's
 * films.
 */
package Viewer.DicomPrint.Composer;

import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import MelvaVo.CaseActionGroup;
import MelvaVo.CommandHandler;
import MelvaVo.DropdownButton;
import MelvaVo.MenuSupplier;
import MelvaVo.IconLoader;
import MelvaVo.ImageToolMenu;
import MelvaVo.MarkupToolbarButton;
import MelvaVo.MenuEventType;
import MelvaVo.MenuStrings;
import MelvaVo.PrintComposerActionListener;
import MelvaVo.ToolBarContext;
import MelvaVo.ToolMenuItem;
import MelvaVo.ToolbarButton;
import MelvaVo.ViewerEvent;
import MelvaVo.ViewerToolBar;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class PrintComposerFrameExtender extends CaseActionGroup
{
    /**
     * Command keys passed to the items built here; getPrimaryLabel returns PRINT_IMAGES_KEY, so
     * the superclass's primary controls issue the print command.
     */
    public static final String PRINT_IMAGES_KEY = "PRINT-IMAGES";
    public static final String REMOVE_SELECTED_TAB_KEY = "REMOVE-SELECTED-TAB";

    public static final String SHOW_SETTINGS_KEY = "SHOW-SETTINGS";
    public static final String SHOW_PRINTER_EDITOR_KEY = "SHOW-PRINTER-EDITOR";

    /**
     * Every item and button created here reports to this one handler, and getActionContext exposes
     * it to the superclass.
     */
    public PrintComposerActionListener actionListener = new PrintComposerActionListener();

    private PrintComposerFrame frame;
    /**
     * Registered for Ctrl+P in handleEvent.
     */
    private KeyListener keyListener = new PrintComposerKeyListener();
    private String title;

    private ToolMenuItem printerSettingsItem;
    private ToolMenuItem settingsItem;
    private ToolMenuItem removeTabItem;
    /**
     * Copied from settingsItem, so it issues SHOW_SETTINGS_KEY; createControls also hands it to
     * the frame.
     */
    private MarkupToolbarButton composerCallback;
    private ToolbarButton removeTabButton;
    private ToolbarButton imageLayoutButton;
    private DropdownButton protocolButton;
    private DropdownButton filmSizeButton;
    private MarkupToolbarButton portraitButton;
    private MarkupToolbarButton landscapeButton;

    public PrintComposerFrameExtender(PrintComposerFrame frame)
    {
        // The frame is dereferenced here, before any field is set, so it must not be null.
        super(frame.session);

        this.frame = frame;
        // Runs after the frame is stored, because every step of createControls reads the frame's
        // composer state.
        createControls();
    }

    @Override
    public final void createControls()
    {
        // Must run first: createActions sets a shortcut on primaryMenuItem, which the superclass
        // supplies.
        super.createControls();

        createActions();
        // Must follow createActions, because the toolbar buttons are copied from removeTabItem and
        // settingsItem and would otherwise copy nulls.
        createButtons();
        listenToPrinterConfiguration();

        frame.composerCallback = composerCallback;
    }

    private void listenToPrinterConfiguration()
    {
        PrintComposerModel model = frame.getComposerState().model;
        // Only changes to the CurrentPrinterConfiguration property re-run updateEnabledState.
        model.addPropertyChangeListener(PrintComposerModel.CurrentPrinterConfiguration,
                                        new CurrentPrinterConfigurationListener());
    }

    private void createActions()
    {
        removeTabItem = new ToolMenuItem(REMOVE_SELECTED_TAB_KEY, "Remove Selected Film", getDeleteFilmIcon(), 0, actionListener);

        settingsItem = new ToolMenuItem(SHOW_SETTINGS_KEY, "Film Print Protocol Settings...", IconLoader.load("print-protocol-editor.png"), 0, actionListener);
        printerSettingsItem =
            new ToolMenuItem(SHOW_PRINTER_EDITOR_KEY, "Film Printer Settings...", IconLoader.load("choose-dicom-printer.png"), 0, actionListener);

        // Gives the print menu item the Ctrl+P shortcut string; the keystroke itself is bound in
        // handleEvent.
        primaryMenuItem.shortcut = MenuStrings.CTRL_P_ALT;
    }

    private void createButtons()
    {
        removeTabButton = removeTabItem.copyAsToolbarButton();
        imageLayoutButton =
            new ToolbarButton("IMAGE-LAYOUT", "Select how to lay out images in the film", IconLoader.load("series-layout.png"), actionListener);
        // Shares settingsItem's key and listener, so pressing it opens the protocol settings.
        composerCallback = settingsItem.copyAsMarkupToolbarButton();

        // The providers fetch the popup from the composer state each time the dropdown asks for
        // it, so the menus are never cached here.
        protocolButton =
            new DropdownButton("Choose Protocol",
                                            IconLoader.load("choose-print-protocol.png"),
             new ProtocolPopupMenuProvider(), owner.preferenceStore);
        filmSizeButton =
            new DropdownButton("Choose Film Size", IconLoader.load("choose-film-size.png"),
                                        new FilmSizePopupMenuProvider(), owner.preferenceStore);

        createOrientationButtons();
    }

    private void createOrientationButtons()
    {
        // The action key is a placeholder; selection state comes from the protocol binding below,
        // not from commands.
        portraitButton = new MarkupToolbarButton("not used", "Film Orientation Portrait", IconLoader.load("film-orientation-portrait.png"),
                         actionListener);
        landscapeButton = new MarkupToolbarButton("not used", "Film Orientation Landscape", IconLoader.load("film-orientation-landscape.png"),
                          actionListener);

        // The group makes portrait and landscape mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(portraitButton);
        group.add(landscapeButton);

        bindOrientationButtons(portraitButton, landscapeButton);
    }

    /**
     * Ties each button to the working protocol's FilmOrientation attribute. The button matching
     * the stored value ("PORTRAIT" or "LANDSCAPE") shows as selected. The popup menu reuses this
     * for its menu-item copies.
     */
    private void bindOrientationButtons(final AbstractButton portrait,
                            final AbstractButton landscape)
    {
        PrintComposerFrameState state = frame.getComposerState();
        DataModelComponentFactory builder = new DataModelComponentFactory();
        builder.bindButton(portrait, state.getWorkingProtocol(), DicomAttribute.FilmOrientation, "PORTRAIT");
        builder.bindButton(landscape, state.getWorkingProtocol(), DicomAttribute.FilmOrientation, "LANDSCAPE");
    }

    public final void setActive(boolean set)
    {
        // The removal controls follow the flag. The printer-dependent controls are then recomputed
        // from the configuration alone, whatever the flag.
        super.setActive(set);

        removeTabButton.setEnabled(set);
        removeTabItem.setEnabled(set);

        updateEnabledState();
    }

    /**
     * Returns true only for the menus it fills, FILE and EDIT, and returns false for any other
     * type so the caller knows nothing was added.
     */
    public final boolean contributeMenu(MenuType type, MinimalMenuInterface mmi)
    {
        if (type == MenuEventType.FILE)
        {
            mmi.add(primaryMenuItem);
            mmi.add(printerSettingsItem);
            mmi.add(settingsItem);
            mmi.addSeparator();
            return true;
        }
        else if (type == MenuEventType.EDIT)
        {
            mmi.add(secondaryMenuItem);
            mmi.add(removeTabItem);
            mmi.add(tertiaryMenuItem);
            return true;
        }

        return false;
    }

    /**
     * PRIMARY gets print and removal buttons; SECONDARY gets the film layout controls. Any other
     * context adds nothing and returns false.
     */
    public final boolean contributeToolBar(ToolBarContext context, JToolBar toolBar)
    {
        if (context == ToolBarContext.PRIMARY)
        {
            toolBar.add(primaryButton);
            toolBar.addSeparator();
            toolBar.add(secondaryButton);
            toolBar.add(removeTabButton);
            toolBar.add(tertiaryButton);
            toolBar.addSeparator();

            return true;
        }
        else if (context == ToolBarContext.SECONDARY)
        {
            toolBar.add(imageLayoutButton);
            toolBar.add(portraitButton);
            toolBar.add(landscapeButton);
            toolBar.add(filmSizeButton);
            toolBar.add(protocolButton);

            toolBar.add(composerCallback);

            return true;
        }
        return false;
    }

    // Enables only the controls the current printer configuration supports
    private void updateEnabledState()
    {
        // Dereferenced without a check, so the composer state must always hold a printer
        // configuration. The protocol dropdown is never disabled here.
        PrinterConfiguration printerConfig = frame.getComposerState().getPrinterConfiguration();

        boolean canChangeLayout = printerConfig.hasImageLayoutSettings();
        imageLayoutButton.setEnabled(canChangeLayout);

        boolean canChangeOrientation = printerConfig.hasFilmOrientationSettings();
        portraitButton.setEnabled(canChangeOrientation);
        landscapeButton.setEnabled(canChangeOrientation);

        boolean canChangeSize = printerConfig.hasFilmImageSizeSettings();
        filmSizeButton.setEnabled(canChangeSize);
    }

    @Override
    public final CommandHandler getActionContext()
    {
        return actionListener;
    }

    public static ImageIcon getDeleteFilmIcon()
    {
        return IconLoader.load("del-film.png");
    }

    /**
     * Secondary and tertiary labels are the command keys of the superclass's image-removal
     * controls: one image, or all images.
     */
    public final String getTertiaryLabel()
    {
        return "REMOVE-ALL-KEY-IMAGES";
    }

    public final String getTertiaryTooltip()
    {
        return "Remove all Images";
    }

    public final ImageIcon getTertiaryIcon()
    {
        return IconLoader.load("del-all-films.png");
    }

    public final String getSecondaryLabel()
    {
        return "REMOVE-KEY-IMAGE";
    }

    public final String getSecondaryTooltip()
    {
        return "Remove Image";
    }

    public final ImageIcon getSecondaryIcon()
    {
        return IconLoader.load("del-image.png");
    }

    public final String getPrimaryLabel()
    {
        return PRINT_IMAGES_KEY;
    }

    public final String getPrimaryTooltip()
    {
        return "Print Images to Film";
    }

    /**
     * Unlike the other icon getters, this returns a file name, so the superclass loads the icon
     * itself.
     */
    public final String getPrimaryIconName()
    {
        return "send-to-dicom-printer.png";
    }

    @Override
    public final void handleEvent(ViewerEvent eventType)
    {
        // The listener checks the key and modifiers again before printing.
        eventType.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), keyListener);
    }

    public final ImageToolMenu createPopupMenuControl()
    {
        return new PrintComposerPopupMenuControl();
    }

    public class PrintComposerPopupMenuControl extends ViewerToolBar
    {
        public PrintComposerPopupMenuControl()
        {
            super(PrintComposerFrameExtender.this.frame, "DICOM Print Composer Tools");
        }

        /**
         * Lays out the popup in the same groups as the menus: print and settings, layout and
         * orientation, then removal.
         */
        public final void refresh()
        {
            add(primaryButton.toButtonSpec());
            add(printerSettingsItem.copy());
            add(composerCallback.createMenuItem());
            addSeparator();

            add(imageLayoutButton.toButtonSpec());

            // New menu items need their own binding, so they track the same FilmOrientation value
            // as the toolbar buttons.
            ToolMenuItem portraitItem = portraitButton.createMenuItem();
            ToolMenuItem landscapeItem = landscapeButton.createMenuItem();
            bindOrientationButtons(portraitItem, landscapeItem);
            add(portraitItem);
            add(landscapeItem);

            addSeparator();

            add(secondaryMenuItem.copy());
            add(removeTabButton.toButtonSpec());
            add(tertiaryMenuItem.copy());
            addSeparator();
        }
    }

    // Ctrl+P prints the composed films
    private final class PrintComposerKeyListener extends KeyAdapter
    {
        @Override
        public final void keyPressed(KeyEvent event)
        {
            // The modifiers must equal Ctrl exactly. For example, Ctrl+Shift+P has extra modifier
            // bits, fails the comparison and does not print.
            if (event.getKeyCode() == KeyEvent.VK_P && event.getModifiers() == KeyEvent.CTRL_MASK)
            {
                PrintComposerActionListener.printImages(frame);
            }
        }
    }

    /**
     * Fired by the model registered in listenToPrinterConfiguration; the event contents are
     * ignored and all enabled states are recomputed.
     */
    private class CurrentPrinterConfigurationListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            updateEnabledState();
        }
    }

    private class ProtocolPopupMenuProvider implements MenuSupplier
    {
        public final JPopupMenu getMenu()
        {
            return frame.getComposerState().getProtocolPopupMenu();
        }
    }

    private class FilmSizePopupMenuProvider implements MenuSupplier
    {
        public final JPopupMenu getMenu()
        {
            return frame.getComposerState().getFilmSizePopupMenu();
        }
    }
}
