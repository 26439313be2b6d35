/*
 * Abstract base for viewer windows that builds the frame and keeps its menus, toolbar and image
 * area in step. A subclass sets composer and layout, and initMenus turns layout into the side
 * panel state. refreshContent then builds controllers, toolbar, menus, status bar and panels,
 * installs the close handling and takes the image area from that state. Closing runs through
 * removeBottomPanel and initContent, which save the frame bounds and dispose the window. The class
 * also offers an unsent-item dialog and static checks for a patient ID among a window's series.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public abstract class ViewerFrame extends BaseViewerFrame {

    public WindowFramePreferences layoutPrefs;

    /** The controller a subclass makes in initialize(); createControllers makes it the main one. */
    public FrameController composer;

    /** The layout a subclass sets before initMenus; it becomes the side panel state. */
    public AbstractViewerLayout layout;

    /** The viewing area, once refreshContent has built it. */
    public ViewingArea viewerPanel;

    /**
     * Set true by bringToFront and false by initContent.
     */
    public boolean frameVisible = false;

    /**
     * Cleared at the end of refreshContent; only setModified changes it.
     */
    private boolean modified = false;

    public ViewerFrame(ItemKind viewerIndex, WindowFramePreferences prefs) {
        super(viewerIndex, prefs.session);
        layoutPrefs = prefs;
    }

    public final void refreshContent() {
        createControllers();
        toolbar = createToolbar();
        frameState = createMenus();

        bottomPanel = createStatusBar();
        southPanel = new JPanel();
        getContentPane().setLayout(new BorderLayout());
        southPanel.setLayout(new BorderLayout());
        initActions();
        initPanels();
        setJMenuBar(frameState.menuBar);

        // getIconPath is resolved against the runtime subclass, so a relative path is looked up in
        // that class's package.
        ImageIcon icon = new ImageIcon(getClass().getResource(getIconPath()));
        this.setIconImage(icon.getImage());

        // Replaces the default close with the listener added there, so closing goes through
        // removeBottomPanel.
        onDisplayChanged();

        // Relies on sidePanelState, which initMenus sets from layout; imageArea and viewerPanel
        // then refer to the same object.
        imageArea = sidePanelState.getImageSet();
        viewerPanel = imageArea;
        toolbarState = createViewArea();
        // The toolbar starts with the user's default tool chosen; its action needs the image area.
        toolbar.selectTool(getToolbarSettings().getDefaultTool());

        getContentPane().add(BorderLayout.NORTH, toolbar.toolBar);
        getContentPane().add(BorderLayout.CENTER, createCenterComponent());
        getContentPane().add(BorderLayout.SOUTH, southPanel);
        setModified(false);
    }

    /**
     * Makes the side panel state from the layout, the controllers and the menu contributors, which
     * the toolbar and menus built by refreshContent ask.
     */
    public final void initMenus() {
        if (layout != null) {
            sidePanelState = layout;
        }
        createControllers();
        initMenuManager();
    }

    public void createControllers() {
        // Only a call made while there is no main controller assigns composer, so the repeated
        // calls from refreshContent, initMenus and updateSize keep the first one; if composer is
        // still null, the next call tries again.
        if (mainController == null) {
            mainController = composer;
        }
    }

    public void initActions() {
        configureTooltips();
    }

    public void initPanels() {
        addBottomPanel();
    }

    public final void setModified(boolean modified) {
        this.modified = modified;
    }

    public final boolean isModified() {
        return modified;
    }

    public void updateMenus() {
        resetState();
    }

    public void updateStatus() {
        setTitle(buildTitle());
    }

    public final void setEditable(boolean editable) {
        imageArea.setEditable(editable);
    }

    /** The frame's toolbar; viewer windows have their own. */
    public ToolbarBase createToolbar() {
        return new ToolBarBuilder(this);
    }

    /** The frame's menu bar; viewer windows have their own. */
    public ViewerMenus createMenus() {
        return new WorkstationMenu(this);
    }

    /** The frame's status bar: a message and a status. */
    public StatusDisplay createStatusBar() {
        return new StatusDisplay(this) {
            public void buildLayout() {
                initLabels();
                initSeparator();
                add(centerComponent, BorderLayout.CENTER);
                add(eastComponent, BorderLayout.EAST);
            }
        };
    }

    public abstract String getIconPath();

    public abstract Component createCenterComponent();

    public abstract ImageToolMenu createViewArea();

    public final void removeToolbar() {
        // Restores the bounds that initContent saved in layoutPrefs.
        setBounds(layoutPrefs.getFrameSize());
    }

    public final void initContent() {
        DebugLog.trace("ImageEditorFrame.close() called. Saving user prefs. and disposing frame");
        super.initContent();
        // The bounds are saved before dispose so removeToolbar can restore them.
        layoutPrefs.saveFrameSize(getBounds());
        frameVisible = false;
        dispose();
    }

    public final void removeBottomPanel() {
        initContent();
        // After disposing, the session's current window, if there is one, is told the frame
        // closed.
        ViewerWindow window = session.getWindowAccess().getCurrent();
        if (window != null) {
            window.frameClosed();
        }
    }

    public final void bringToFront() {
        if (!isVisible()) {
            show();
        } else {
            // A visible frame may be iconified; NORMAL restores it before toFront.
            setState(Frame.NORMAL);
        }
        toFront();
        frameVisible = true;
        imageArea.getSelectedSeriesView().getActiveImageView().requestFocus();
    }

    public final void onDisplayChanged() {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                removeBottomPanel();
            }
        });
    }

    public final void updateSize() {
        // Refreshes title, menus, controllers and toolbar, then repaints the images.
        updateMenus();
        updateStatus();
        createControllers();
        frameState.syncMenuSelections();
        toolbar.refresh();
        imageArea.repaint();
    }

    /**
     * Swaps the views at the two given positions only when the side panel shows several images of a
     * series; otherwise does nothing.
     */
    public final void onSizeChanged(int oldSize, int newSize) {
        if (sidePanelState.isMultiImage()) {
            DebugLog.trace("KeyImageFrame.swapViews() between " + oldSize + " and " + newSize);
            SeriesView source = imageArea.getSelectedSeriesView();
            ImageViewUtil.swapViews(source, oldSize, newSize);
        }
    }

    public final void disableInput() {
        // Turns off editing and every toolbar and menu control through setInteractive.
        setEditable(false);
        setInteractive(false);

    }

    public final void setInteractive(boolean value) {
        toolbar.setControlsEnabled(value);
        frameState.enableItems(value);
    }

    public final int showUnsentDialog(String msgType, String msgRec, String msgRec2) {
        int result;
        String[] options = null;
        int selectedValue = -1;
        int defaultOption;
        // A third option is offered only with msgRec2, and the default is then that option at
        // index 2; otherwise the default is Discard at index 1.
        if (msgRec2 != null) {
            defaultOption = 2;
            options = new String[]{
                    new StringBuffer().append("Send ").append(msgType).append(" to ").append(msgRec).append(" Now").toString(),
                    new StringBuffer().append("Discard ").append(msgType).toString(),
                    msgRec2};
        } else {
            defaultOption = 1;
            options = new String[]{
                    new StringBuffer().append("Send ").append(msgType).append(msgRec).append(" Now").toString(),
                    new StringBuffer().append("Discard ").append(msgType).toString()};
        }
        bringToFront();
        if ((selectedValue = MultiMonitorOptionDialog.showOptionDialog(
                this,
                new StringBuffer().append("You have unsent ").append(msgType).append(".")
                        .toString(),
                new StringBuffer().append("Unsent ").append(msgType).toString(),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[defaultOption])) == JOptionPane.CLOSED_OPTION) {
            // Closing the dialog counts as the default choice: with three options it returns 2,
            // with two it returns 1.
            selectedValue = defaultOption;
        }
        result = selectedValue;
        return result;
    }

    public final int confirmUnsent(String msgType, String msgRec) {
        // Passes an empty msgRec and puts msgRec as the third option, so three choices show
        // whenever msgRec is not null.
        return showUnsentDialog(msgType, "", msgRec);
    }

    public abstract QuestionResult createSendPrompt(ViewerWindow window, List coll, String uid);

    public static boolean containsPatientIdIn(ViewerWindow window, List keyImageColl, String patientID) {
        List seriesCollection = new ArrayList();
        // Loaded series and key images are checked together; every element must be a DicomSeries,
        // or the cast throws.
        seriesCollection.addAll(window.getLoadedSeries());
        seriesCollection.addAll(keyImageColl);
        for (Iterator i = seriesCollection.iterator(); i.hasNext(); ) {
            DicomSeries series = (DicomSeries) i.next();
            // Calls equals on the header's ID, so a header with a null ID throws here.
            if (series.header.getPatientId().equals(patientID)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsPatientId(ViewerWindow window, String patientId) {
        for (Iterator i = window.getStudy().getSeriesList().iterator(); i.hasNext(); ) {
            DicomSeries series = (DicomSeries) i.next();
            // Calls equals on the argument, so null header IDs are tolerated but a null patientId
            // throws.
            if (patientId.equals(series.header.getPatientId())) {
                return true;
            }
        }
        return false;
    }
}
