/*
 * Shows a modal dialog about the image in the frame's selected view, with a tab of patient, study,
 * series and image lines and a tab holding the raw DICOM header text. The constructor first
 * captures the view, its key-image and original series, the series header and the image's SOP
 * instance UID, and only then builds the tabs, because the summary panel reads those fields while
 * it is being built. Building the raw header tab starts a background worker at once, so retrieval
 * begins during construction. Dialog size and position are kept in the frame's toolbar settings as
 * fractions of the screen; they are read when the dialog opens and written back in dispose.
 */
package MelvaVo;

import GuiUtilities.Panel.InfoPanelBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.SwingWorker;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import StringUtilities.StringCheck;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * A modal dialog for displaying information about the
 * patient, study, series, and image.
 *
 */
public final class HeaderInfoDialog extends EnhancedDialog
{
    /**
     * Light gray fill for the read-only header text area.
     */
    private final Color background = new Color(204, 204, 204);

    /**
     * Owning frame; supplies the image area, the toolbar settings used for size and position, the
     * session passed to header retrieval and the place where the tabbed pane is registered.
     */
    private BaseViewerFrame session;

    /**
     * Captured once in the constructor, so changing the selection in the frame later does not
     * affect an open dialog.
     */
    private ImageView imageView;

    /**
     * Series of the view's dataset, replaced by originalSeries in the constructor when the dataset
     * has none; hasDistinctOriginal compares the two by identity to decide whether both series
     * sections are shown.
     */
    private DicomSeries keyImageSeries;

    private DicomSeries originalSeries;

    /**
     * Header of keyImageSeries; source of the patient, study and image lines and of the image
     * lookup by UID.
     */
    private SeriesHeader seriesHeader;

    /**
     * UID of the displayed image, used both to find its image id in seriesHeader and to request
     * the raw header.
     */
    private String sopInstanceUid;

    private JTabbedPane tabbedPane;

    private JButton closeButton;

    private JButton refreshButton;

    private JButton copyButton;

    private JTextArea textArea;

    /**
     * Constructs the dialog for the selected image view.
     */
    public HeaderInfoDialog(BaseViewerFrame session)
    {
        super(session, "Header Info", true);

        this.session = session;
        this.imageView = this.session.imageArea.getSelectedSeriesView().getSelectedView();
        this.keyImageSeries = imageView.getDataset().datasetSeries;
        this.originalSeries = imageView.getDisplayState().getSeriesOrEmpty().datasetSeries;
        ViewportModel displayState = this.imageView.getDisplayState();

        DatasetSeries series = displayState.getSeries();
        ImageId imageId;

        HeaderInfoDialog headerInfoDialog;
        // Without a key-image series on the dataset, the display state's image id is first
        // resolved through getSeries() and the UID is then read from getSeriesOrEmpty()'s header;
        // otherwise the id is used as-is against getSeries()'s header.
        if (keyImageSeries == null)
        {
            this.keyImageSeries = originalSeries;
            imageId = series.resolveImageId(displayState.getImageId());
            series = displayState.getSeriesOrEmpty();
            headerInfoDialog = this;
        }
        else
        {
            imageId = displayState.getImageId();
            headerInfoDialog = this;
        }
        // Both branches target this instance; only the series and image id that feed the lookup
        // differ.
        headerInfoDialog.sopInstanceUid = series.getSeriesHeader().getImageSopInstanceUid(imageId);
        // Read after the fallback above, so a dataset without its own series still yields the
        // original series' header.
        this.seriesHeader = keyImageSeries.header;

        Container content = getContentPane();
        // Must run after every field above is set: the panel's initializer reads them through the
        // static accessors, and the raw header tab starts loading with keyImageSeries and
        // sopInstanceUid.
        Component tabs = createTabs();
        content.add(tabs, BorderLayout.CENTER);
        addCloseButton(content);
        setContentPane(content);

        // Size and position come from stored screen fractions; see getDialogSize and
        // getDialogLocation.
        setSize(getDialogSize());
        setLocation(getDialogLocation());
        setResizable(true);
    }

    private Component createTabs()
    {
        tabbedPane = new JTabbedPane();

        // Anonymous panel filled by its own instance initializer, in order: patient, study,
        // optional key-image series, original or plain series, image, then a filler.
        JPanel patientInfoPanel = new JPanel()
        {
            // Declared above the initializer block so it already exists when the section methods
            // run; field initializers and initializer blocks run in source order.
            public InfoPanelBuilder builder = new InfoPanelBuilder(this);

            {
                this.setBorder(new EmptyBorder(4, 4, 4, 4));

                // Add info items to panel
                addPatientSection();
                addStudySection();
                // The key-image section is added only when a separate original series exists; the
                // second series section is always added.
                if (hasDistinctOriginal())
                {
                    addSeriesSection(getKeyImageSeries(HeaderInfoDialog.this), true);
                }
                addSeriesSection(getOriginalSeries(HeaderInfoDialog.this), false);
                addImageSection();

                // Filler after the last line takes up the remaining space below the sections.
                builder.addFiller();
            }

            private boolean hasDistinctOriginal()
            {
                // Reference comparison; false whenever the constructor fell back to the original
                // series.
                return getKeyImageSeries(HeaderInfoDialog.this) != getOriginalSeries(HeaderInfoDialog.this);
            }

            private void addPatientSection()
            {
                JLabel item = new JLabel(GuiUtilities.getHtmlLabel("Patient", "/Viewer/Gui/Icons/patient.png"));
                builder.addSeparator(item);
                builder.addLine("Name", getSeriesHeader(HeaderInfoDialog.this).getPatientName());
                builder.addLine("Sex", getSeriesHeader(HeaderInfoDialog.this).getPatientSex());
                builder.addLine("Age", getSeriesHeader(HeaderInfoDialog.this).getPatientAge());
                // Birth date comes from the key-image series' study, not from the header, and is
                // omitted when null; Date.toString gives the default format.
                if (getKeyImageSeries(HeaderInfoDialog.this).study.listener.birthDate != null)
                {
                    builder.addLine("Birth Date", getKeyImageSeries(HeaderInfoDialog.this).study.listener.birthDate.toString());
                }
                builder.addLine("ID (M.R.N.)", getSeriesHeader(HeaderInfoDialog.this).getPatientId());
            }

            private void addStudySection()
            {
                JLabel item = new JLabel(GuiUtilities.getHtmlLabel("Study", "/Viewer/Gui/Icons/study.png"));
                builder.addSeparator(item);
                builder.addLine("Description", getSeriesHeader(HeaderInfoDialog.this).getStudyDescription());
                // Study date is likewise taken from the study object and skipped when null.
                Date studyDate = HeaderInfoDialog.this.getKeyImageSeries(HeaderInfoDialog.this).study.studyDate;
                if(studyDate != null)
                {
                    builder.addLine("Date", studyDate.toString());
                }
                builder.addLine("Instance UID", getSeriesHeader(HeaderInfoDialog.this).getStudyInstanceUid());
                builder.addLine("ID", getSeriesHeader(HeaderInfoDialog.this).getStudyId());
                builder.addLine("Accession Number", getSeriesHeader(HeaderInfoDialog.this).getStudyAccessionNumber());
                builder.addLine("Referring Physician", getSeriesHeader(HeaderInfoDialog.this).getStudyReferringPhysiciansName());
            }

            // The label depends on both arguments: keyImage true gives "Key Image Series"; false
            // with a distinct original gives "Original Series"; otherwise plain "Series". A null
            // series shows "not found" instead of detail lines.
            private void addSeriesSection(DicomSeries series, boolean keyImage)
            {
                JLabel item;
                if (keyImage)
                {
                    item = new JLabel(GuiUtilities.getHtmlLabel("Key Image Series", "/Viewer/Gui/Icons/key-image-frame-icon.png"));
                }
                else if (hasDistinctOriginal())
                {
                    item = new JLabel(GuiUtilities.getHtmlLabel("Original Series", "/Viewer/Gui/Icons/series.png"));
                }
                else
                {
                    item = new JLabel(GuiUtilities.getHtmlLabel("Series", "/Viewer/Gui/Icons/series.png"));
                }
                builder.addSeparator(item);
                if (series == null)
                {
                    builder.addValue("not found");
                }
                else
                {
                    SeriesHeader header = series.header;
                    builder.addLine("Description", header.getSeriesDescription());
                    builder.addLine("Modality", header.getSeriesModality());
                    builder.addLine("Number", header.getSeriesNumber());
                    if (series.seriesDate != null)
                    {
                        builder.addLine("Date", series.seriesDate.toString());
                    }
                    builder.addLine("Instance UID", header.getSeriesInstanceUid());
                    builder.addLine("Institution", header.getSeriesInstitutionName());
                }
            }

            private void addImageSection()
            {
                JLabel item = new JLabel(GuiUtilities.getHtmlLabel("Image", "/Viewer/Gui/Icons/image.png"));
                builder.addSeparator(item);
                // When no image id matches the UID, only the UID, matrix size and position lines
                // follow.
                ImageId imageId = getSeriesHeader(HeaderInfoDialog.this).findImageId(HeaderInfoDialog.getSopInstanceUid(HeaderInfoDialog.this), -1);
                if (imageId != null)
                {
                    // Element values are read by numeric key and added only when not blank.
                    String instanceNumber = getSeriesHeader(HeaderInfoDialog.this).getElementUiString(imageId, 430);
                    if (!StringCheck.isStringBlank(instanceNumber))
                    {
                        builder.addLine("Instance Number", instanceNumber);
                    }
                    // A null date leaves out the Acquisition Date line.
                    Date seriesDate = ImageDates.getSeriesDate(getSeriesHeader(HeaderInfoDialog.this), imageId);
                    if (seriesDate != null)
                    {
                        builder.addLine("Acquisition Date", seriesDate.toString());
                    }
                    String acqNumber = getSeriesHeader(HeaderInfoDialog.this).getElementUiString(imageId, 429);
                    if (!StringCheck.isStringBlank(acqNumber))
                    {
                        builder.addLine("Acquisition Number", acqNumber);
                    }
                }
                builder.addLine("Instance UID", HeaderInfoDialog.getSopInstanceUid(HeaderInfoDialog.this));
                // Matrix size is the displayed image's bounds, e.g. width 512 and height 512 give
                // "512x512".
                ImageSlice bounds = HeaderInfoDialog.getImageView(HeaderInfoDialog.this).getDisplayState().getImageBounds();
                builder.addLine("Acquired Matrix Size", bounds.getWidth() + "x" + bounds.getHeight());
                // The stack position is zero-based, so position 0 is shown as 1; with 120 images
                // in the zoom state's series the first image reads "1/120".
                int imageNumber = 1 + HeaderInfoDialog.getImageView(HeaderInfoDialog.this).getDisplayState().getStackPosition().value;
                int imageTotal = HeaderInfoDialog.getImageView(HeaderInfoDialog.this).getZoomState().getSeries().getImageTotal();
                builder.addLine("Image Number/Total", imageNumber + "/" + imageTotal);
            }
        };

        // Summary tab at index 0 is the one selected on open; the raw header tab follows at index
        // 1.
        tabbedPane.addTab("Header Information", IconLoader.getIcon("image.png"), patientInfoPanel);
        tabbedPane.setSelectedIndex(0);
        Component rawInfoPanel = createDicomHeaderPanel();
        tabbedPane.addTab("DICOM Header", IconLoader.getIcon("headerinfo.png"), rawInfoPanel);

        // The same tabbed pane is also registered with the frame under HEADER_INFO.
        session.addTabbedPane(TabDescriptor.HEADER_INFO, tabbedPane);
        return tabbedPane;
    }

    /**
     * Creates the panel that shows the raw DICOM header.
     */
    private Component createDicomHeaderPanel()
    {
        JPanel dialogPanel = new JPanel(new BorderLayout());

        // Created here and before startLoading, because the loading message is written into it.
        textArea = new JTextArea();
        textArea.setEditable(false);
        // Monospaced face with the dialog font's style and size.
        textArea.setFont(new Font("Monospaced", getFont().getStyle(), getFont().getSize()));

        textArea.setBackground(background);

        // Add button row to panel
        Box buttonRow = new Box(BoxLayout.X_AXIS);
        buttonRow.setBorder(new EmptyBorder(4, 4, 4, 4));
        // Glue before, between and after the two buttons centres them with even gaps.
        buttonRow.add(Box.createGlue());
        refreshButton = new JButton("Refresh");
        refreshButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                // Restarts retrieval through the same path as the initial load.
                refresh(HeaderInfoDialog.this);
            }
        });
        copyButton = new JButton("Copy to Clipboard");
        copyButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                copyToClipboard(HeaderInfoDialog.this);
            }
        });
        buttonRow.add(refreshButton);
        buttonRow.add(Box.createGlue());
        buttonRow.add(copyButton);
        buttonRow.add(Box.createGlue());

        // Add elements to dialog
        dialogPanel.add(BorderLayout.CENTER, new JScrollPane(textArea));
        dialogPanel.add(BorderLayout.SOUTH, buttonRow);

        // Runs during construction; refreshButton must already exist because startLoading disables
        // it.
        startLoading();

        return dialogPanel;
    }

    /**
     * Adds the close button.
     */
    private void addCloseButton(Container content)
    {
        Box buttonRow = new Box(BoxLayout.X_AXIS);
        buttonRow.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonRow.add(Box.createGlue());
        this.closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                ok();
            }
        });
        // Default button, so pressing Enter closes the dialog.
        getRootPane().setDefaultButton(closeButton);
        buttonRow.add(closeButton);
        buttonRow.add(Box.createGlue());
        content.add(BorderLayout.SOUTH, buttonRow);
    }

    /**
     * ok and cancel have the same effect: both dispose, which also saves size and position.
     */
    public final void ok()
    {
        dispose();
    }

    public final void cancel()
    {
        dispose();
    }

    public final void dispose()
    {
        // Saved before super.dispose while the window still reports its current size and location.
        saveDialogSize();
        saveDialogLocation();
        super.dispose();
    }

    /**
     * Gets the default size for this dialog.
     */
    private Dimension getDialogSize()
    {
        Dimension screen = GuiUtilities.getScreenSize();
        ModalityToolConfig config = this.session.getToolbarSettings();
        // Fractions scale to pixels and are truncated, e.g. 0.6 of a 1920-pixel width gives 1152.
        Dimension size = new Dimension((int) (screen.getWidth() * config.getDialogWidth()),
                (int) (screen.getHeight() * config.getDialogHeight()));
        return size;
    }

    /**
     * Saves the size of this dialog relative to the screen.
     */
    private void saveDialogSize()
    {
        Dimension screen = GuiUtilities.getScreenSize();
        ModalityToolConfig config = this.session.getToolbarSettings();
        // An int divided by a double yields a fraction, e.g. 960 / 1920.0 = 0.5, which
        // getDialogSize turns back into 960 on the same screen.
        config.setDialogWidth(getWidth() / screen.getWidth());
        config.setDialogHeight(getHeight() / screen.getHeight());
    }

    /**
     * Saves the location of this dialog relative to the screen.
     */
    private void saveDialogLocation()
    {
        int x = getLocation().x;
        int y = getLocation().y;
        Dimension screen = GuiUtilities.getScreenSize();
        ModalityToolConfig config = this.session.getToolbarSettings();
        // Position is stored the same way, e.g. x = 480 on a 1920-pixel screen saves 0.25.
        config.setDialogX(x / screen.getWidth());
        config.setDialogY(y / screen.getHeight());
    }

    /**
     * Gets the default location for this dialog.
     */
    private Point getDialogLocation()
    {
        Dimension screen = GuiUtilities.getScreenSize();
        ModalityToolConfig config = this.session.getToolbarSettings();
        // Inverse of saveDialogLocation; the product is truncated to whole pixels.
        int x = (int) (config.getDialogX() * screen.width);
        int y = (int) (config.getDialogY() * screen.height);
        return new Point(x, y);
    }

    /**
     * Starts retrieving the DICOM header.
     */
    private void startLoading()
    {
        // The request carries the frame's session, keyImageSeries and sopInstanceUid, and the
        // worker receives this dialog.
        HeaderRetrievalRequest request = new HeaderRetrievalRequest(session.session, keyImageSeries, sopInstanceUid);
        SwingWorker worker = new HeaderRetrievalWorker(this, request);
        // Refresh is disabled before the worker starts; nothing in this class calls
        // setRefreshEnabled(true), so re-enabling it is left to the caller of that public method.
        setRefreshEnabled(false);
        showText("Retrieving DICOM Header..");
        worker.start();
    }

    /**
     * Copies the text to the clipboard.
     */
    private void copyText()
    {
        // getSelectedText returns null when nothing is selected; then the whole text is copied,
        // otherwise only the selection.
        String text = textArea.getSelectedText();
        if (text == null)
        {
            textArea.selectAll();
            textArea.copy();
            // After selectAll the selection starts at 0, so this collapses it and no highlight is
            // left behind.
            textArea.setSelectionEnd(textArea.getSelectionStart());
        }
        else
        {
            textArea.copy();
        }
    }

    /**
     * Displays an error message.
     */
    public final void showErrorText(String text)
    {
        textArea.setText(text);
        // Red marks an error; showText sets black again.
        textArea.setForeground(Color.RED);
        // Caret at 0 scrolls the area back to the top of the new text.
        textArea.setCaretPosition(0);
    }

    /**
     * Displays text.
     */
    public final void showText(String text)
    {
        textArea.setText(text);
        textArea.setForeground(Color.BLACK);
        textArea.setCaretPosition(0);
    }

    /**
     * Enables/disables the button.
     */
    public final void setRefreshEnabled(boolean enabled)
    {
        refreshButton.setEnabled(enabled);
    }

    /**
     * Shows the specified tab.
     */
    private void showTab(Component tab)
    {
        tabbedPane.setSelectedComponent(tab);
        show();
    }

    /**
     * Static entry points taking the dialog as argument; the listeners and the anonymous panel
     * reach the private members through these.
     */
    public static void refresh(HeaderInfoDialog headerInfoDialog)
    {
        headerInfoDialog.startLoading();
    }

    public static void copyToClipboard(HeaderInfoDialog headerInfoDialog)
    {
        headerInfoDialog.copyText();
    }

    public static DicomSeries getKeyImageSeries(HeaderInfoDialog headerInfoDialog) {
        return headerInfoDialog.keyImageSeries;
    }

    public static DicomSeries getOriginalSeries(HeaderInfoDialog headerInfoDialog)
    {
        return headerInfoDialog.originalSeries;
    }

    public static SeriesHeader getSeriesHeader(HeaderInfoDialog headerInfoDialog)
    {
        return headerInfoDialog.seriesHeader;
    }

    public static String getSopInstanceUid(HeaderInfoDialog headerInfoDialog)
    {
        return headerInfoDialog.sopInstanceUid;
    }

    public static ImageView getImageView(HeaderInfoDialog headerInfoDialog)
    {
        return headerInfoDialog.imageView;
    }
}
