/*
 * A modal dialog that shows study details for the order selected in the report viewer and lets the
 * user choose what goes into a PDF report. The PDF is either saved to a file the user picks or
 * written to a temporary file and opened. Save and View each start a ReportExportWorker under a
 * cancellable controller. The worker builds a ReportExporter from the checkbox states at run time,
 * then either launches a PDF viewer or records the saved file and closes the dialog. The last save
 * folder lives in a static field, so the next dialog's file chooser opens there.
 */
package DrariNix.Export;

import FileUtilities.FileNaming;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Icon.IconCache;
import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.EnhancedJFileChooser;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerControllerUtilities;

import DrariNix.Gui.ReportViewer;

import GartaTro.Patient;

import LandeNor.DebugManager;

import com.syrobex.lib.process.UrlLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * After a successful Save, getExportedReportFile returns the written file; otherwise it returns
 * null.
 */
public class ReportExportDialog extends EnhancedDialog implements ActionListener {

    /**
     * Static, so it is shared by every instance of the dialog; each successful save moves it to
     * the saved file's folder.
     */
    private static File mInitialDirectory = new File(System.getProperty("user.home"));
    private static final ImageIcon mPdfIcon = new IconCache().getImageIcon("/DrariNix/Gui/Icons/pdf-format.png");

    private final ReportViewer mReportViewer;
    private final ReportImageProvider mReportImageProvider;
    private final ExportConfiguration mExportConfiguration;
    /**
     * Set in the constructor to either the given folder or the system temporary folder; View
     * writes its temporary PDFs here.
     */
    private File mTempDirectory;
    /**
     * Set only by a successful Save; View never sets it, so it stays null after a View-only
     * session.
     */
    private File mExportedReportFile = null;

    private JCheckBox mIncludeAllReportsCheckBox;
    private JCheckBox mIncludeKeyImagesCheckBox;
    private JCheckBox mIncludeImpressionsCheckBox;
    private JCheckBox mIncludeHistoryCheckBox;
    private JButton mExportButton;
    private JButton mViewButton;
    private JButton mCancelButton;

    /**
     * The fields are assigned before init because building the panels reads the report viewer and
     * the image provider.
     */
    public ReportExportDialog(Frame parent, ReportViewer reportViewer, ReportImageProvider reportImageProvider, ExportConfiguration exportConfiguration, File tempDirectory) {
        super(parent, "Export PDF Report(s)", true);
        mReportImageProvider = reportImageProvider;
        mReportViewer = reportViewer;
        mExportConfiguration = exportConfiguration;

        init(parent, tempDirectory);
    }

    private void init(Window parent, File tempDirectory) {
        initTempDirectory(tempDirectory);
        guiInit();

        pack();
        // Width is fixed at 500 pixels while height keeps the packed preferred height, so all rows
        // stay visible.
        setSize(500, (int) getPreferredSize().getHeight());
        setResizable(true);
        GuiUtilities.centerWindowOnParent(parent, this);
    }

    private void initTempDirectory(File tempDirectory) {
        // The given folder is used only if it exists, is a directory and is writable; in every
        // other case, including null, a warning is logged and java.io.tmpdir is used unchecked.
        if (tempDirectory != null && tempDirectory.isDirectory() && tempDirectory.canWrite()) {
            mTempDirectory = tempDirectory;
        } else {
            String defaultTempDirectory = System.getProperty("java.io.tmpdir");
            String logMessage = "Could not use given temporary directory: "
                    + (tempDirectory == null ? "null" : tempDirectory.getAbsolutePath())
                    + ". Using default temporary directory instead: " + defaultTempDirectory;
            DebugManager.getDefault().printWarning(logMessage);
            mTempDirectory = new File(defaultTempDirectory);
        }
    }

    private void guiInit() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new javax.swing.border.EmptyBorder(8, 8, 8, 8));

        createInfoPane(mainPanel);
        createOptionPane(mainPanel);
        createControlButton(mainPanel);
        setContentPane(mainPanel);
    }

    private void createInfoPane(JPanel mainPanel) {
        // All values shown here come from the reports pane's current order and order header, not
        // from the viewer's own study.
        Patient patient = mReportViewer.getPatient();

        ParagraphLayout layout = new ParagraphLayout();
        JPanel patientInfoPanel = new JPanel(layout);
        patientInfoPanel.setBorder(GuiUtilities.getTitledBorder(" Study Information ", Color.ORANGE, Color.BLACK, 3));

        // Captions
        JLabel patientNameLabelA = new JLabel("Patient Name :");
        JLabel patientIdLabel = new JLabel("Patient ID :");
        JLabel accessionNumLabel = new JLabel("Accession Number :");
        JLabel requestedProcedureLabel = new JLabel("Requested Procedure ID :");
        JLabel modalityName = new JLabel("Modality :");
        JLabel descriptionLabel = new JLabel("Study Description :");

        // Values
        JLabel patientNameLabel = new JLabel(patient.getName());
        JLabel patientIDLabel = new JLabel(patient.getId());
        JLabel accessionNumBox = new JLabel(mReportViewer.getReportsPane().getCurrentOrder().getAccession());
        JLabel requestedProcedureBox = new JLabel(mReportViewer.getReportsPane().getCurrentOrder().getRequestedProcedureId());
        JLabel modalityBox = new JLabel(mReportViewer.getReportsPane().getCurrentOrderHeader().getModality());
        JLabel descriptionBox = new JLabel(mReportViewer.getReportsPane().getCurrentOrderHeader().getDescription());

        patientNameLabel.setForeground(Color.BLUE);
        patientIDLabel.setForeground(Color.BLUE);
        accessionNumBox.setForeground(Color.BLUE);
        requestedProcedureBox.setForeground(Color.BLUE);
        modalityBox.setForeground(Color.BLUE);
        descriptionBox.setForeground(Color.BLUE);

        patientInfoPanel.add(patientNameLabelA);
        patientInfoPanel.add(patientNameLabel);
        patientInfoPanel.add(patientIdLabel, ParagraphLayout.NEW_PARAGRAPH);
        patientInfoPanel.add(patientIDLabel);
        patientInfoPanel.add(accessionNumLabel, ParagraphLayout.NEW_PARAGRAPH);
        patientInfoPanel.add(accessionNumBox);

        // The requested procedure row is added only in IHE mode; its label and value are still
        // built in the other case.
        if (mReportViewer.isIheMode()) {
            patientInfoPanel.add(requestedProcedureLabel, ParagraphLayout.NEW_PARAGRAPH);
            patientInfoPanel.add(requestedProcedureBox);
        }
        patientInfoPanel.add(modalityName, ParagraphLayout.NEW_PARAGRAPH);
        patientInfoPanel.add(modalityBox);
        patientInfoPanel.add(descriptionLabel, ParagraphLayout.NEW_PARAGRAPH);
        patientInfoPanel.add(descriptionBox);

        mainPanel.add(BorderLayout.NORTH, patientInfoPanel);
    }

    private void createOptionPane(JPanel mainPanel) {
        mIncludeAllReportsCheckBox = new JCheckBox("Include all reports", false);
        // Only this checkbox has a listener, because toggling it changes whether key images are
        // available; the other options are read when the export runs.
        mIncludeAllReportsCheckBox.addActionListener(this);
        mIncludeKeyImagesCheckBox = new JCheckBox("Include Key Images ", true);
        mIncludeImpressionsCheckBox = new JCheckBox("Include Impressions");
        mIncludeHistoryCheckBox = new JCheckBox("Include Clinical History");

        // With one or no order headers, there are no other reports to add, so the option is
        // disabled and stays unchecked.
        if (mReportViewer.getOrderHeaderMap().size() <= 1) {
            mIncludeAllReportsCheckBox.setEnabled(false);
        }

        // This must run after all four checkboxes exist, because it reads the all-reports checkbox
        // and changes the key images one.
        updateKeyImageCheckBox();

        Box optionsPane = new Box(BoxLayout.Y_AXIS);
        optionsPane.setBorder(GuiUtilities.getTitledBorder(" Export Options ", 3));
        optionsPane.add(mIncludeKeyImagesCheckBox);
        optionsPane.add(Box.createGlue());
        optionsPane.add(mIncludeImpressionsCheckBox);
        optionsPane.add(Box.createGlue());
        optionsPane.add(mIncludeHistoryCheckBox);
        optionsPane.add(Box.createGlue());
        optionsPane.add(mIncludeAllReportsCheckBox);
        optionsPane.add(Box.createGlue());
        mainPanel.add(BorderLayout.CENTER, optionsPane);
    }

    private void createControlButton(JPanel mainPanel) {
        Box buttonPaneCenterAlign = new Box(BoxLayout.X_AXIS);
        buttonPaneCenterAlign.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonPaneCenterAlign.add(Box.createGlue());
        mExportButton = new JButton("Save");
        mExportButton.addActionListener(this);
        mViewButton = new JButton("View");
        mViewButton.addActionListener(this);
        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);
        buttonPaneCenterAlign.add(mExportButton);
        buttonPaneCenterAlign.add(Box.createGlue());
        buttonPaneCenterAlign.add(mViewButton);
        buttonPaneCenterAlign.add(Box.createGlue());
        buttonPaneCenterAlign.add(mCancelButton);
        buttonPaneCenterAlign.add(Box.createGlue());
        mainPanel.add(BorderLayout.SOUTH, buttonPaneCenterAlign);
    }

    /**
     * The Save button is routed here too, so Save and the dialog's own OK action both start a
     * save.
     */
    @Override
    public void ok() {
        export();
    }

    @Override
    public void cancel() {
        dispose();
    }

    /**
     * The file is turned into a URL and handed to UrlLauncher; both failure kinds are logged and
     * shown to the user, and the dialog stays open.
     */
    private void launchPdf(File pdfTempDestination) {
        try {
            UrlLauncher launcher = new UrlLauncher(pdfTempDestination.toURL(), "reportViewer", true);
            launcher.launch();
        } catch (MalformedURLException ex) {
            DebugManager.getDefault().printException("Could not create URL to temporary file: " + pdfTempDestination, ex);
            showErrorMessage("Could not launch the PDF viewer.\n"
                    + "Please contact your PACS administrator");
        } catch (IOException ex) {
            DebugManager.getDefault().printException("Could not launch PDF viewer", ex);
            showErrorMessage("Could not launch the PDF viewer.\n"
                    + "Please make sure that Adobe Reader\n"
                    + "or another PDF viewer is properly configured.");
        }
    }

    /**
     * The dialog is disposed before the file is recorded; because the dialog is modal, disposing
     * it returns control to the code that opened it.
     */
    private void setExportedReportFile(File exportedReport) {
        dispose();
        updateInitialDirectory(exportedReport);
        mExportedReportFile = exportedReport;
    }

    private void updateInitialDirectory(File exportedReport) {
        if (exportedReport != null) {
            // getParentFile is null for a name with no folder part, such as new
            // File("report.pdf"), which is why the home folder fallback below exists.
            mInitialDirectory = exportedReport.getParentFile();

            if (mInitialDirectory == null) {
                // Fall back to the home directory when the file has no parent.
                mInitialDirectory = new File(System.getProperty("user.home"));
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Save is tested on its own; its source matches none of the later branches, so only ok
        // runs for it.
        if (e.getSource() == mExportButton) {
            ok();
        }
        if (e.getSource() == mViewButton) {
            view();
        } else if (e.getSource() == mCancelButton) {
            cancel();
        } else if (e.getSource() == mIncludeAllReportsCheckBox) {
            updateKeyImageCheckBox();
        }
    }

    public File getExportedReportFile() {
        return mExportedReportFile;
    }

    private void updateKeyImageCheckBox() {
        // True when the order shown in the reports pane has the viewer's own accession, meaning
        // the user is looking at the viewer's current study.
        boolean isCurrentReport = mReportViewer.getAccession().equals(mReportViewer.getReportsPane().getCurrentOrderHeader().getAccession());

        // Key images can be chosen only when images exist and either all reports are included or
        // the current study is shown. Otherwise the box is cleared and disabled, so the exporter
        // reads false. Example: all reports unchecked, and another order with key images shown:
        // hasImages is true but isCurrentReport is false, so the box is disabled.
        if (hasImages() && (mIncludeAllReportsCheckBox.isSelected() || isCurrentReport)) {
            mIncludeKeyImagesCheckBox.setEnabled(true);
        } else {
            mIncludeKeyImagesCheckBox.setSelected(false);
            mIncludeKeyImagesCheckBox.setEnabled(false);
        }
    }

    private void view() {
        File tempDestination;
        try {
            // The temporary name gets the prefix Report and suffix .pdf; deleteOnExit removes it
            // only when the JVM exits, so the launched viewer can still open it.
            tempDestination = File.createTempFile("Report", ".pdf", mTempDirectory);
            tempDestination.deleteOnExit();
        } catch (IOException ex) {
            DebugManager.getDefault().printException("Could not create a temporary PDF file", ex);
            showErrorMessage("Could not open the PDF file.\n"
                    + "A temporary file could not be created.");
            return;
        }

        // On success a View export only launches the viewer, so the dialog stays open for another
        // View or a Save.
        WorkerControllerUtilities.createCancellableController(new ReportExportWorker(tempDestination, true), this, mPdfIcon, "Exporting PDF Report...").start();
    }

    private void export() {
        // The current exam id becomes part of the default file name; a null from the chooser means
        // the user backed out and nothing is exported.
        File pdfDestination = getReportFile(getCurrentExamId());

        if (pdfDestination != null) {
            WorkerControllerUtilities.createCancellableController(new ReportExportWorker(pdfDestination, false), this, mPdfIcon, "Exporting PDF Report...").start();
        }
    }

    /**
     * Repeats the chooser until the user picks a file that does not exist yet or agrees to
     * overwrite one. It returns null if the chooser is dismissed or the overwrite prompt is
     * cancelled or closed.
     */
    private File getReportFile(String fileName) {
        EnhancedJFileChooser fileChooser = new EnhancedJFileChooser(mInitialDirectory);
        fileChooser.setDialogTitle("Save as");
        fileChooser.setFileFilter(new PdfFileFilter());
        fileChooser.setSelectedFile(new File(defaultReportFileName(fileName)));

        File pdfDestination;
        int overwriteReply;
        do {
            int reply = fileChooser.showDialog(this, "Save");

            // Center the chooser window manually.
            GuiUtilities.centerWindow(SwingUtilities.getWindowAncestor(fileChooser));

            if (reply != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            pdfDestination = fileChooser.getSelectedFile();
            String fullPath = pdfDestination.getAbsolutePath();
            // The check ignores case: "scan" becomes "scan.pdf", while "scan.PDF" is kept. The
            // chooser is updated so that, after a No, it reopens showing the extended name.
            if (!fullPath.toLowerCase().endsWith(".pdf")) {
                pdfDestination = new File(fullPath + ".pdf");
                fileChooser.setSelectedFile(pdfDestination);
            }

            // A new file name is returned at once without asking.
            if (!pdfDestination.exists()) {
                return pdfDestination;
            }

            overwriteReply = MultiMonitorOptionDialog.showConfirmDialog(this,
                    "File " + pdfDestination + " already exist. Overwrite?", "Overwrite file?",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            // Cancel or closing the prompt aborts the whole save; No loops back to the chooser;
            // Yes ends the loop and returns the existing file.
            if (overwriteReply == JOptionPane.CANCEL_OPTION || overwriteReply == JOptionPane.CLOSED_OPTION) {
                return null;
            }
        } while (overwriteReply == JOptionPane.NO_OPTION);
        return pdfDestination;
    }

    /**
     * Called from the worker's call, so the options and current exam id are read when the export
     * starts, not when the dialog was built.
     */
    private ReportExporter createExporter() {
        Map orderMap = mReportViewer.getOrderMap();
        Map orderHeaderMap = mReportViewer.getOrderHeaderMap();
        ReportExporter exporter = new ReportExporter(
                mReportViewer.getPatient(),
                orderMap,
                orderHeaderMap,
                mReportImageProvider,
                getCurrentExamId(),
                mReportViewer.isIheMode(),
                mExportConfiguration);
        // Each setter copies one checkbox; key images are false whenever updateKeyImageCheckBox
        // disabled and cleared that box.
        exporter.setPrintAll(mIncludeAllReportsCheckBox.isSelected());
        exporter.setIncludeKeyImages(mIncludeKeyImagesCheckBox.isSelected());
        exporter.setIncludeImpressions(mIncludeImpressionsCheckBox.isSelected());
        exporter.setIncludeHistory(mIncludeHistoryCheckBox.isSelected());

        return exporter;
    }

    private boolean hasImages() {
        // Primary images are key images for the reports pane's current accession. Secondary images
        // count only if the viewer's own exam is in the order map and has key images under the
        // viewer's accession.
        boolean hasPrimeImages = mReportImageProvider.getKeyImageCount(getCurrentAccessionNumber()) > 0;
        boolean hasSecondaryImages = mReportViewer.getOrderMap().containsKey(mReportViewer.getExamId().getPacsKey()) && mReportImageProvider.getKeyImageCount(mReportViewer.getAccession()) > 0;

        // Secondary images matter only when all reports are included, since only then is the
        // viewer's own study part of the export.
        return hasPrimeImages || (mIncludeAllReportsCheckBox.isSelected() && hasSecondaryImages);
    }

    private String getCurrentExamId() {
        return mReportViewer.getReportsPane().getCurrentExamId();
    }

    private String getCurrentAccessionNumber() {
        return mReportViewer.getReportsPane().getCurrentAccessionNumber();
    }

    /**
     * The name is the trimmed patient name, with " - " and the given id added unless all reports
     * are included across several orders. Example: name P with id E1 and all reports off gives "P
     * - E1.pdf"; with all reports on and two orders it gives "P.pdf". Characters not allowed in
     * file names are then stripped.
     */
    private String defaultReportFileName(String fileName) {
        StringBuffer name = new StringBuffer(mReportViewer.getPatient().getName().trim());
        if (!mIncludeAllReportsCheckBox.isSelected() || mReportViewer.getOrderMap().size() == 1) {
            name.append(" - ");
            name.append(fileName.trim());
        }
        name.append(".pdf");

        return FileNaming.stripInvalidCharacters(name.toString());
    }

    private void showErrorMessage(String message) {
        // A confirm dialog with DEFAULT_OPTION and ERROR_MESSAGE acts as a single-button error box
        // placed by the multi-monitor helper.
        MultiMonitorOptionDialog.showConfirmDialog(this, message, "Export Report", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * One worker per Save or View; the flag picks whether success opens a viewer or records the
     * saved file and closes the dialog.
     */
    private class ReportExportWorker implements Worker {

        File mFile;
        boolean mTemporaryPdf;

        public ReportExportWorker(File file, boolean temporaryPdf) {
            mFile = file;
            mTemporaryPdf = temporaryPdf;
        }

        @Override
        public Object call() throws Exception {
            ReportExporter exporter = createExporter();
            // The exporter writes straight into the target file, so a cancelled run can leave a
            // partial file, which handleCancel removes.
            exporter.export(mFile);
            return null;
        }

        @Override
        public void handleSuccess(Object result) {
            if (mTemporaryPdf) {
                launchPdf(mFile);
            } else {
                setExportedReportFile(mFile);
            }
        }

        @Override
        public void handleCancel() {
            // In both modes the dialog is closed and the target file is deleted.
            dispose();
            mFile.delete();
        }

        @Override
        public void handleException(Exception ex) {
            // The dialog is not disposed on failure, so the user can change options and try again.
            DebugManager.getDefault().printException("Exception on ReportExportWorker", ex);
            showErrorMessage("Could not generate the PDF file.\n" +
                    "Please contact your PACS administrator.");
        }

    }

    private class PdfFileFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            // Directories are accepted so the user can move through folders in the chooser.
            if (f.isDirectory()) {
                return true;
            }

            // The name is lowercased first, so "REPORT.PDF" matches as well as "report.pdf".
            String fileName = f.getName().toLowerCase();
            return fileName.endsWith(".pdf");
        }

        @Override
        public String getDescription() {
            return "Adobe PDF files";
        }
    }

}
