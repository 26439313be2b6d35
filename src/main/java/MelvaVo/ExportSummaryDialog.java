/*
 * Builds and shows a summary window after an export or CD export. The window has a header naming
 * the CD volume or the export folder. Below it is a read-only monospaced text holding an optional
 * version line, the DICOMDIR ID and, for each patient, one line per study giving date, modality
 * and description. The constructor stores its arguments, builds the layout, centres the window on
 * its owner and shows it. Both ok and cancel simply dispose of the window.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import SoldeRo.Data.Study;
import SoldeRo.Search.DicomDirSearchConverter;

import com.archimed.dicom.DicomException;
import com.syrobex.lib.dicomtools.DicomDir;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public final class ExportSummaryDialog extends EnhancedDialog {

    private String exportFolder;
    private String dicomDirId;
    private DicomDir dicomDir;
    private JLabel headerLabel;
    private JTextArea textArea;
    private JButton okButton;
    private boolean isCdExport;
    private boolean includeVersion;

    public ExportSummaryDialog(Frame owner, String exportFolder, String dicomDirId, DicomDir dicomDir, boolean isCdExport,
            boolean includeVersion) {
        // The title depends only on isCdExport; the trailing false is passed straight to
        // EnhancedDialog.
        super(owner, isCdExport ? "CD Summary" : "Export Summary", false);

        this.exportFolder = exportFolder;
        this.dicomDirId = dicomDirId;
        this.dicomDir = dicomDir;
        this.isCdExport = isCdExport;
        this.includeVersion = includeVersion;

        // The fields must be assigned before this call, because buildSummary reads them while the
        // text area is being created.
        buildLayout();

        GuiUtilities.centerWindowOnParent(owner, this);
        // The dialog becomes visible as soon as it is constructed, so callers never call show
        // themselves.
        show();
    }

    private void buildLayout() {
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(8, 8, 8, 8));
        setContentPane(contentPane);

        // A CD export labels the header with dicomDirId as the volume name; any other export shows
        // the folder path instead.
        headerLabel = isCdExport ? new JLabel("CD volume name: " + dicomDirId) : new JLabel("Export folder: " + exportFolder);
        headerLabel.setBorder(new EmptyBorder(8, 0, 8, 0));
        contentPane.add(BorderLayout.NORTH, headerLabel);

        // The summary text is computed once, here. Later changes to dicomDir are not reflected in
        // the window.
        textArea = new JTextArea(buildSummary());
        textArea.setFont(new Font(getMonoFontName(), Font.PLAIN, 12));
        textArea.setEditable(false);
        textArea.setMargin(new Insets(8, 8, 8, 8));
        JScrollPane scrollPane = new JScrollPane(textArea);
        // pack uses this 400x200 preferred size, so a longer study list scrolls instead of
        // enlarging the dialog.
        scrollPane.setPreferredSize(new Dimension(400, 200));
        contentPane.add(BorderLayout.CENTER, scrollPane);

        okButton = new JButton("OK ");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });

        Box buttonBox = Box.createHorizontalBox();
        buttonBox.setBorder(new EmptyBorder(8, 0, 0, 0));
        // Glue on both sides of the button centres it horizontally.
        buttonBox.add(Box.createGlue());
        buttonBox.add(okButton);
        buttonBox.add(Box.createGlue());
        contentPane.add(BorderLayout.SOUTH, buttonBox);

        pack();
    }

    private static String getMonoFontName() {
        // Only a name starting with WINDOWS selects Lucida Console; every other platform gets the
        // logical "monospaced" font.
        String osName = System.getProperty("os.name").toUpperCase();
        boolean isWindows = (osName != null && osName.startsWith("WINDOWS"));
        return isWindows ? "Lucida Console" : "monospaced";
    }

    private String buildSummary() {
        StringBuffer sb = new StringBuffer();
        if (includeVersion) {
            sb.append("MelvaVo " + ProductInfo.getVersion() + " included.\n\n");
        }
        sb.append("DICOMDIR ID: " + dicomDirId);
        sb.append("\n\n");
        sb.append(buildStudyList());
        return sb.toString();
    }

    private String buildStudyList() {
        // When dicomDir is null, this text replaces the whole study list. When a DicomException
        // occurs, the exception message is appended with no separator and shown instead, so partly
        // built output is discarded.
        String errorMessage = "Error reading DICOM information";
        if (dicomDir == null) {
            return errorMessage;
        }
        StringBuffer sb = new StringBuffer();
        try {
            List patientList = dicomDir.getPatientRecords();
            Iterator i = patientList.iterator();
            while (i.hasNext()) {
                DicomDir.PatientRecord patient = (DicomDir.PatientRecord)i.next();
                // A blank line precedes each patient name and each study is indented four spaces,
                // e.g. "\nDOE^JOHN\n    20200101  CT  Chest\n".
                sb.append("\n" + patient.getPatientName().toString() + "\n");
                List studyList = patient.getChildren();
                Iterator j = studyList.iterator();
                while (j.hasNext()) {
                    DicomDir.StudyRecord study = (DicomDir.StudyRecord)j.next();
                    // Each directory study record is converted into a Study, whose fields are then
                    // read by the keys StuDate, Mod and StuDes.
                    Study convertedStudy = DicomDirSearchConverter.convertStudy(dicomDir, patient, study);
                    sb.append("    " + convertedStudy.getValue("StuDate") + "  " + convertedStudy.getValue("Mod") + "  "
                            + convertedStudy.getValue("StuDes") + "\n");
                }
            }
        } catch (DicomException e) {
            String msg = errorMessage + e.getMessage();
            DebugLog.exception(msg, e);
            return msg;
        }
        return sb.toString();
    }

    public void ok() {
        dispose();
    }

    public void cancel() {
        dispose();
    }

    private static void exitApplication() {
        System.exit(0);
    }
}
