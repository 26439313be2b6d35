/*
 * Builds the print-film window: a tabbed pane with one tab per film page, one shared viewing area
 * that is moved into whichever tab is selected, a protocol editor above the tabs that can be shown
 * or hidden, and a printer and protocol status bar at the bottom. Page count, film bounds,
 * protocol actions and drop handling come from the PrintComposerFrameState controller and its
 * PrintComposerModel. Nested listeners react to tab switches, to image views dragged over the tabs
 * and to calibration changes. The tabsUpdating flag keeps tab changes made by updateTabCount from
 * re-running selectTab.
 */
package Viewer.DicomPrint.Composer;

import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.Event.EventListener;

import MelvaVo.IconLoader;
import MelvaVo.ImageToolMenu;
import MelvaVo.ImageViewDataFlavors;
import MelvaVo.ItemKind;
import MelvaVo.MarkupToolbarButton;
import MelvaVo.PrintComposer;
import MelvaVo.PrintProtocolEditor;
import MelvaVo.QuestionResult;
import MelvaVo.SeriesView;
import MelvaVo.StackPosition;
import MelvaVo.ViewerFrame;
import MelvaVo.ViewerWindow;
import MelvaVo.ViewingArea;
import MelvaVo.WindowFramePreferences;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.datamodels.dicom.print.PrintJob;
import com.syrobex.datamodels.dicom.print.PrintProtocol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintComposerFrame extends ViewerFrame
{
    /**
     * Background of each film tab panel, assigned in the static initializer.
     */
    private static final Color darkGrayColor;
    /**
     * While true, TabPaneChangeListener reacts to selection changes. updateTabCount clears it
     * while adding or removing tabs, so those changes do not move the viewing area.
     */
    private boolean tabsUpdating;
    private JTabbedPane tabbedPane;
    private final EventListener calibrationListener;
    private JComponent controlPanel;
    /**
     * Toolbar button that toggleCenterView keeps in step with the protocol panel. It must be set
     * through setComposerCallback before that method runs, or setSelected throws a
     * NullPointerException.
     */
    public MarkupToolbarButton composerCallback;
    /**
     * Loaded by name through loadClass on first use, then reused both to register the calibration
     * listener and to remove it.
     */
    public static Class calibrationEventClass;
    /**
     * Loaded by name on first use. getExtender looks up the frame component of this type.
     */
    public static Class extenderClass;
    
    public PrintComposerFrame(final WindowFramePreferences windowFramePreferences) {
        super(ItemKind.PRINT_COMPOSER, windowFramePreferences);
        this.tabsUpdating = true;
        this.layout = new PrintComposer(this);
        this.initMenus();
        this.refreshContent();
        this.pack();
        this.removeToolbar();
        // The drop target attaches to whatever tabbedPane holds at this point, so createTabbedPane
        // must already have run.
        new TabbedPaneDragAndDropTarget(this);
        this.calibrationListener = new CalibrationListener(this);
        // Listens for events of the class named by the string, which is loaded once and cached in
        // calibrationEventClass. dispose removes this same listener.
        this.addEventListener((PrintComposerFrame.calibrationEventClass == null) ? (PrintComposerFrame.calibrationEventClass = loadClass("MelvaVo.CalibrationChangeEvent")) : PrintComposerFrame.calibrationEventClass, this.calibrationListener);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Unregisters with the same class and listener instance that the constructor used, so the
        // disposed frame stops receiving calibration events.
        this.removeEventListener((PrintComposerFrame.calibrationEventClass == null) ? (PrintComposerFrame.calibrationEventClass = loadClass("MelvaVo.CalibrationChangeEvent")) : PrintComposerFrame.calibrationEventClass, this.calibrationListener);
    }
    
    @Override
    public final void initialize() {
        // getComposerState casts mainController back to this controller, and the rest of the frame
        // reaches the page count, the model and the protocol actions through it.
        this.mainController = new PrintComposerFrameState(this);
    }
    
    @Override
    public final String getWindowName() {
        return "Print Film";
    }
    
    @Override
    public final ImageToolMenu createViewArea() {
        // The popup menu comes from the extender component found by getExtender.
        return this.getExtender().createPopupMenuControl();
    }
    
    @Override
    public final String getIconPath() {
        return "/Viewer/Gui/Icons/film-icon.png";
    }
    
    @Override
    public final Component createCenterComponent() {
        // controlPanel starts empty. toggleCenterView puts the protocol editor in it or empties it
        // again.
        this.controlPanel = new JPanel(new BorderLayout());
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(this.controlPanel, "North");
        panel.add(this.createTabbedPane(), "Center");
        // Adds the printer and protocol status labels to the inherited bottomPanel.
        this.createPrinterSelectionBar();
        this.getComposerState().refreshCurrentImage();
        return panel;
    }
    
    public final PrintComposerFrameState getComposerState() {
        return (PrintComposerFrameState)this.mainController;
    }
    
    /**
     * Grows or shrinks the tabs to match the controller's page count, adding and removing only at
     * the end. With 1 tab and 3 pages, "Film 2" and "Film 3" are added. With 3 tabs and 1 page,
     * index 2 and then index 1 are removed, leaving "Film 1".
     */
    public final void updateTabCount() {
        final int pageCount = this.getComposerState().getPageCount();
        // Cleared so that TabPaneChangeListener ignores the change events fired by add and
        // removeTabAt. It is set back to true at the end.
        this.tabsUpdating = false;
        while (this.tabbedPane.getTabCount() < pageCount) {
            // Each tab gets its own empty panel, whose layout positions the shared viewing area
            // when that area is placed there.
            final JPanel panel = new JPanel(new ViewingAreaLayout(this));
            panel.setBackground(PrintComposerFrame.darkGrayColor);
            final int tabCount = this.tabbedPane.getTabCount();
            // Titles are 1-based: the tab added at index 0 is "Film 1".
            this.tabbedPane.add("Film " + (tabCount + 1), panel);
            this.tabbedPane.setIconAt(tabCount, IconLoader.loadIcon("film-icon.png", 18, 18));
        }
        while (this.tabbedPane.getTabCount() > pageCount) {
            this.tabbedPane.removeTabAt(this.tabbedPane.getTabCount() - 1);
        }
        this.tabsUpdating = true;
    }
    
    /**
     * Clamps n to the last tab index, so selectTab(5) with 3 tabs selects index 2. It then adds
     * the single viewerPanel to that tab's panel; a Swing component has only one parent, so this
     * takes it out of the previous tab. Last, it asks the controller to scroll to the image for
     * that film index.
     */
    public final void selectTab(final int n) {
        final int min = Math.min(n, this.tabbedPane.getTabCount() - 1);
        this.tabbedPane.setSelectedIndex(min);
        ((JPanel)this.tabbedPane.getSelectedComponent()).add(this.viewerPanel);
        this.getComposerState().scrollToImage(min);
    }
    
    /**
     * If toggle is true, the protocol panel is shown only when it is currently hidden, so it acts as a
     * toggle. If toggle is false, it is shown only when it is currently visible, which rebuilds it.
     * Returns whether the panel is now shown.
     */
    public final boolean toggleCenterView(final boolean toggle) {
        boolean shown;
        if (toggle) {
            shown = (this.controlPanel.getComponentCount() == 0);
        }
        else {
            shown = (this.controlPanel.getComponentCount() > 0);
        }
        this.controlPanel.removeAll();
        if (shown) {
            this.controlPanel.add(this.createProtocolPanel(), "Center");
        }
        // validate lays the frame out again so that the added or removed panel shows at once. The
        // toolbar button is then set to match.
        this.validate();
        this.composerCallback.setSelected(shown);
        return shown;
    }
    
    /**
     * True size is allowed when there is no viewing area or series list, or when no view of the
     * first series view shows an image lacking a modality rescale. For views [image with rescale,
     * empty, image without rescale], the loop returns false at the third view. Views without an
     * image never count against it.
     */
    private boolean isTrueSizeAllowed() {
        if (null == this.viewerPanel || null == this.viewerPanel.getSeriesViews()) {
            return true;
        }
        final SeriesView seriesView = (SeriesView)this.viewerPanel.getSeriesViews().get(0);
        final ImageView[] views = seriesView.getViews();
        for (int i = 0; i < views.length; ++i) {
            if (views[i].getDisplayState().isImageAvailable() && !views[i].getDisplayState().hasModalityRescale()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Publishes the result as the AllowTrueSizePrinting model property. When true size is not
     * allowed, it also turns true size off on the working protocol. When it is allowed, it leaves
     * the protocol unchanged, so it never turns true size on.
     */
    public final void updateTrueSizeProperty() {
        final boolean trueSizeAllowed = this.isTrueSizeAllowed();
        this.getModel().setProperty(PrintComposerModel.AllowTrueSizePrinting, new Boolean(trueSizeAllowed));
        if (!trueSizeAllowed) {
            this.getModel().getWorkingProtocol().setTrueSize(false);
        }
    }
    
    /**
     * Looks up the frame component of the extender class, loading that class by name on first use.
     */
    private PrintComposerFrameExtender getExtender() {
        return (PrintComposerFrameExtender)this.findComponentOfType((PrintComposerFrame.extenderClass == null) ? (PrintComposerFrame.extenderClass = loadClass("Viewer.DicomPrint.Composer.PrintComposerFrameExtender")) : PrintComposerFrame.extenderClass);
    }
    
    /**
     * Shows "Printer:" with a label bound to the current printer, then the protocol name caption
     * with a label bound to the current protocol. The trailing glue keeps the group at the left.
     */
    private void createPrinterSelectionBar() {
        final DataModelComponentFactory dataModelComponentFactory = new DataModelComponentFactory();
        final Box horizontalBox = Box.createHorizontalBox();
        horizontalBox.add(Box.createHorizontalStrut(5));
        horizontalBox.add(dataModelComponentFactory.createLabel(PrintJob.Printer, ":"));
        horizontalBox.add(Box.createHorizontalStrut(5));
        horizontalBox.add(dataModelComponentFactory.createLabel(this.getModel(), PrintComposerModel.CurrentPrinter));
        horizontalBox.add(Box.createHorizontalStrut(15));
        horizontalBox.add(dataModelComponentFactory.createLabel(PrintProtocol.Name, ":"));
        horizontalBox.add(Box.createHorizontalStrut(5));
        horizontalBox.add(dataModelComponentFactory.createLabel(this.getModel(), PrintComposerModel.CurrentProtocol));
        horizontalBox.add(Box.createGlue());
        this.bottomPanel.add(horizontalBox, BorderLayout.WEST);
    }
    
    public final PrintComposerModel getModel() {
        return this.getComposerState().model;
    }
    
    /**
     * Built anew on each call, so each time toggleCenterView shows the panel, the editor is built
     * from the controller's current working protocol.
     */
    private JComponent createProtocolPanel() {
        final PrintProtocolEditor createImageMenuBuilder = this.getComposerState().createImageMenuBuilder();
        final PrintProtocol workingProtocol = this.getComposerState().getWorkingProtocol();
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(this.createPrinterControls(), "North");
        panel.add(createImageMenuBuilder.createEditorPanel(workingProtocol), "Center");
        return panel;
    }
    
    /**
     * Each combo box is bound to a current-value property and a list property of the model. Model
     * properties enable or disable the Update and Remove buttons, while Save has no binding. All
     * three buttons hand their work to the controller.
     */
    private JComponent createPrinterControls() {
        final DataModelComponentFactory dataModelComponentFactory = new DataModelComponentFactory();
        final PrintComposerModel model = this.getModel();
        final JLabel printerLabel = dataModelComponentFactory.createLabel(PrintComposerModel.CurrentPrinter);
        final JComboBox printerComboBox = dataModelComponentFactory.createComboBox(model, PrintComposerModel.CurrentPrinter, model, PrintComposerModel.AvailablePrinters);
        final JLabel protocolLabel = dataModelComponentFactory.createLabel(PrintComposerModel.CurrentProtocol);
        final JComboBox protocolComboBox = dataModelComponentFactory.createComboBox(model, PrintComposerModel.CurrentProtocol, model, PrintComposerModel.CompatibleProtocols);
        final JButton updateButton = new JButton(new AbstractAction("Update Protocol") {
            public void actionPerformed(final ActionEvent actionEvent) {
                PrintComposerFrame.this.getComposerState().overwriteProtocol();
            }
        });
        dataModelComponentFactory.bindComponentEnabled(updateButton, model, PrintComposerModel.OverwriteProtocolButtonEnabled);
        final JButton saveButton = new JButton(new AbstractAction("Save Protocol...") {
            public void actionPerformed(final ActionEvent actionEvent) {
                PrintComposerFrame.this.getComposerState().saveAsNewProtocol();
            }
        });
        final JButton removeButton = new JButton(new AbstractAction("Remove Protocol...") {
            public void actionPerformed(final ActionEvent actionEvent) {
                PrintComposerFrame.this.getComposerState().removeProtocol();
            }
        });
        dataModelComponentFactory.bindComponentEnabled(removeButton, model, PrintComposerModel.RemoveProtocolButtonEnabled);
        final Box horizontalBox = Box.createHorizontalBox();
        horizontalBox.setBorder(new EmptyBorder(5, 5, 5, 5));
        horizontalBox.add(printerLabel);
        horizontalBox.add(Box.createHorizontalStrut(5));
        horizontalBox.add(printerComboBox);
        horizontalBox.add(Box.createHorizontalStrut(15));
        horizontalBox.add(protocolLabel);
        horizontalBox.add(Box.createHorizontalStrut(5));
        horizontalBox.add(protocolComboBox);
        horizontalBox.add(Box.createHorizontalStrut(5));
        horizontalBox.add(updateButton);
        horizontalBox.add(Box.createHorizontalStrut(5));
        horizontalBox.add(saveButton);
        horizontalBox.add(Box.createHorizontalStrut(5));
        horizontalBox.add(removeButton);
        return horizontalBox;
    }
    
    private JComponent createTabbedPane() {
        this.tabbedPane = new JTabbedPane();
        this.tabbedPane.setFocusable(false);
        // The listener moves the viewing area when another tab becomes selected.
        this.tabbedPane.addChangeListener(new TabPaneChangeListener(this));
        // Scrolling tabs stay on one row however many films there are.
        this.tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        return this.tabbedPane;
    }
    
    public final void setComposerCallback(final MarkupToolbarButton composerCallback) {
        this.composerCallback = composerCallback;
    }
    
    /**
     * Always answers NO_QUESTIONS, whatever window, list or text it is given.
     */
    @Override
    public final QuestionResult createSendPrompt(final ViewerWindow viewerWindow, final List list, final String s) {
        return QuestionResult.NO_QUESTIONS;
    }
    
    @Override
    public final boolean isReady() {
        return false;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
     * it as the cause, so the lazy class lookups inside expressions need no try block.
     */
    public static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
    
    // Accessors used by the companion listener and layout classes.
    public static boolean isTabsUpdating(final PrintComposerFrame frame) {
        return frame.tabsUpdating;
    }
    
    public static JTabbedPane getTabbedPane(final PrintComposerFrame frame) {
        return frame.tabbedPane;
    }
    
    public static ViewingArea getViewingArea(final PrintComposerFrame frame) {
        return frame.viewerPanel;
    }
    
    /**
     * Runs on every calibration change event. It recomputes the true-size flag first, so
     * applyTrueSizeToLayout sees the protocol's true size already cleared when it is no longer
     * allowed. It then reapplies true size to the first series view.
     */
    static final class CalibrationListener implements EventListener
    {
        private final PrintComposerFrame frame;

        private CalibrationListener(final PrintComposerFrame frame) {
            this.frame = frame;
        }

        public final void eventReceived(final EventObject eventObject) {
            frame.updateTrueSizeProperty();
            frame.getComposerState().applyTrueSizeToLayout(frame.viewerPanel.getSeriesView(0));
        }
    }

    /**
     * Ignores changes while tabsUpdating is false. Otherwise it moves the viewing area into the
     * newly selected tab and gives focus to the selected image view. The drop target's tab
     * switching during a drag also triggers it.
     */
    static class TabPaneChangeListener implements ChangeListener
    {
        private final PrintComposerFrame frame;

        private TabPaneChangeListener(final PrintComposerFrame frame) {
            this.frame = frame;
        }

        public void stateChanged(final ChangeEvent changeEvent) {
            if (PrintComposerFrame.isTabsUpdating(frame)) {
                frame.selectTab(PrintComposerFrame.getTabbedPane(frame).getSelectedIndex());
                frame.viewerPanel.getSelectedSeriesView().getSelectedView().requestFocus();
            }
        }
    }

    static class TabbedPaneDragAndDropTarget extends DropTargetAdapter
    {
        private final PrintComposerFrame frame;

        private TabbedPaneDragAndDropTarget(final PrintComposerFrame frame) {
            this.frame = frame;
            // The DropTarget attaches itself to the tabbed pane, so no reference is kept.
            new DropTarget(PrintComposerFrame.getTabbedPane(frame), DnDConstants.ACTION_MOVE, this);
        }

        /**
         * When an image view is dragged over a tab other than the selected one, that tab becomes
         * selected. Through TabPaneChangeListener, this moves the viewing area there, so the drop
         * lands on that film. The range check filters out -1, which indexAtLocation returns when
         * the pointer is not over a tab.
         */
        public void dragOver(final DropTargetDragEvent dropTargetDragEvent) {
            if (!isSupportedDrag(dropTargetDragEvent)) {
                return;
            }
            final int indexAtLocation = PrintComposerFrame.getTabbedPane(frame).indexAtLocation(dropTargetDragEvent.getLocation().x, dropTargetDragEvent.getLocation().y);
            if (indexAtLocation >= 0 && indexAtLocation < PrintComposerFrame.getTabbedPane(frame).getTabCount() && indexAtLocation != PrintComposerFrame.getTabbedPane(frame).getSelectedIndex()) {
                PrintComposerFrame.getTabbedPane(frame).setSelectedIndex(indexAtLocation);
            }
        }
    
        @Override
        public void dragEnter(final DropTargetDragEvent dropTargetDragEvent) {
            // Called only so that unsupported drags are rejected; the returned boolean is not
            // needed here.
            isSupportedDrag(dropTargetDragEvent);
        }
    
        /**
         * Rejects a drag whose data lacks the image view flavor and reports whether the drag is
         * supported.
         */
        public static boolean isSupportedDrag(final DropTargetDragEvent dropTargetDragEvent) {
            if (!dropTargetDragEvent.isDataFlavorSupported(ImageViewDataFlavors.IMAGE_VIEW_FLAVOR)) {
                dropTargetDragEvent.rejectDrag();
                return false;
            }
            return true;
        }
    
        public void drop(final DropTargetDropEvent dropTargetDropEvent) {
            // The target is the selected view of the selected series view; the controller's
            // handleDrop does the rest.
            PrintComposerFrameState.handleDrop(frame.viewerPanel.getSelectedSeriesView().getSelectedView(), dropTargetDropEvent);
        }
    }

    /**
     * Layout for each film tab panel. It positions only the shared viewing area and tracks no
     * children of its own, which is why the add and remove methods do nothing.
     */
    static class ViewingAreaLayout implements LayoutManager
    {
        private final PrintComposerFrame frame;

        private ViewingAreaLayout(final PrintComposerFrame frame) {
            this.frame = frame;
        }

        @Override
        public void removeLayoutComponent(final Component component) {
        }
    
        @Override
        public void layoutContainer(final Container container) {
            // Places the viewing area at the film bounds that the controller computes for this
            // container.
            PrintComposerFrame.getViewingArea(frame).setBounds(frame.getComposerState().getFilmBounds(container));
        }
    
        @Override
        public void addLayoutComponent(final String s, final Component component) {
        }
    
        @Override
        public Dimension minimumLayoutSize(final Container container) {
            // The minimum is the same as the preferred size, the size of the film bounds.
            return this.preferredLayoutSize(container);
        }
    
        @Override
        public Dimension preferredLayoutSize(final Container container) {
            return frame.getComposerState().getFilmBounds(container).getSize();
        }
    }

    /**
     * What a view dragged within the composer carries: its series view and the stack position of
     * its image, so a drop can move the image to another image box.
     */
    public static final class PrintComposerDragAndDropData
    {
        public final SeriesView seriesView;
        public final StackPosition position;

        public PrintComposerDragAndDropData(final SeriesView seriesView, final StackPosition position) {
            this.seriesView = seriesView;
            this.position = position;
        }
    }

    static {
        darkGrayColor = Color.DARK_GRAY;
    }
}
