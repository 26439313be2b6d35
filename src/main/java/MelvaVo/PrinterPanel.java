/*
 * The constructor builds the list, the button column and the detail area, then selects the first
 * printer. Every selection change calls showDetails, which rebuilds the fields for the selected
 * printer. The static methods do the work of the buttons: adding and removing printers replaces
 * the repository's printer list through setPrinters, which saves at once and reloads the list.
 * Verify and test print act on the selection and do nothing when there is none. show() hosts the
 * panel in a modal dialog and saves the repository again after the dialog closes.
 */
package MelvaVo;

import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.dicom.print.DicomPrintRepository;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor of the DICOM printers of the print repository: a list of printers, the name, AE title,
 * host and port of the selected one, and buttons to add, remove, verify (C-ECHO) and print a test
 * page. The repository is saved when the editor closes.
 */
public final class PrinterPanel extends JPanel
{
    private final ViewerSession session;
    private final JList printerList = new JList();
    private final JPanel detailsPanel = new JPanel(new BorderLayout());

    public PrinterPanel(ViewerSession session)
    {
        super(new BorderLayout(5, 5));
        this.session = session;
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // With single selection, getSelectedPrinter always refers to at most one printer.
        printerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        printerList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Also runs when the selection is cleared; getSelectedPrinter is then null and the
                // details read "No printer".
                showDetails(getSelectedPrinter());
            }
        });
        JPanel buttons = new JPanel(new GridLayout(0, 1, 5, 5));
        buttons.add(new JButton(new NewPrinterAction(this)));
        buttons.add(new JButton(new RemovePrinterAction(this)));
        buttons.add(new JButton(new VerifyConnectionAction(this)));
        buttons.add(new JButton(new PrintTestPageAction(this)));
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(printerList), BorderLayout.WEST);
        add(detailsPanel, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
        // Fills the list and selects the first printer, if there is one.
        reloadPrinters(null);
    }

    /**
     * Shows the printer editor in a modal dialog over parent, with selected chosen.
     */
    public static void show(Component parent, Printer selected)
    {
        // The session is known only when the parent is a SessionFrame; otherwise it is null and is
        // passed on as null to the test print.
        ViewerSession session = parent instanceof SessionFrame ? ((SessionFrame) parent).session : null;
        // The owner is the parent itself if it is a window, otherwise its window ancestor, which
        // is null when the parent is not in a window.
        Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        PrinterPanel panel = new PrinterPanel(session);
        // This overrides the constructor's choice of the first printer: a null or unlisted value
        // makes JList clear the selection, so the details then read "No printer".
        panel.printerList.setSelectedValue(selected, true);
        JDialog dialog = new JDialog(owner, "DICOM Printers");
        // Because the dialog is modal, setVisible blocks until it closes, so the save below runs
        // after the user is done.
        dialog.setModal(true);
        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // Saves once more because edits made in the detail fields do not go through setPrinters.
        DicomPrintRepositoryStore.saveRepository();
    }

    public final Printer getSelectedPrinter()
    {
        return (Printer) printerList.getSelectedValue();
    }

    private void reloadPrinters(Printer selected)
    {
        // The list holds an array snapshot of the repository's printers, so every change to the
        // repository needs another reload.
        printerList.setListData(DicomPrintRepositoryStore.getRepository().getPrinters().toArray());
        if (selected != null)
        {
            printerList.setSelectedValue(selected, true);
        }
        else if (printerList.getModel().getSize() > 0)
        {
            // With no printer given, the first entry is selected; an empty repository leaves
            // nothing selected.
            printerList.setSelectedIndex(0);
        }
        showDetails(getSelectedPrinter());
    }

    private void showDetails(Printer printer)
    {
        // The old fields are dropped each time and new ones are built for the given printer.
        detailsPanel.removeAll();
        if (printer != null)
        {
            // Each field is made by the factory for one property of this printer object: its name,
            // AE title, host or port.
            DataModelComponentFactory factory = new DataModelComponentFactory();
            JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
            fields.add(factory.createLabel(Printer.Name, ":"));
            fields.add(factory.createTextField(printer, Printer.Name));
            fields.add(factory.createLabel(Printer.AeTitle, ":"));
            fields.add(factory.createTextField(printer, Printer.AeTitle));
            fields.add(factory.createLabel(Printer.Host, ":"));
            fields.add(factory.createTextField(printer, Printer.Host));
            fields.add(factory.createLabel(Printer.Port, ":"));
            fields.add(factory.createIntegerTextField(printer, Printer.Port));
            detailsPanel.add(fields, BorderLayout.NORTH);
        }
        else
        {
            detailsPanel.add(new JLabel("No printer"), BorderLayout.NORTH);
        }
        // The glue takes up the spare height, so the fields stay at the top.
        detailsPanel.add(Box.createGlue(), BorderLayout.CENTER);
        // The container is already shown, so after removeAll and add it must be laid out and
        // painted again.
        detailsPanel.revalidate();
        detailsPanel.repaint();
    }

    private static void setPrinters(List printers)
    {
        DicomPrintRepository repository = DicomPrintRepositoryStore.getRepository();
        // Replaces the whole printer property with the given list and saves it at once.
        repository.setProperty(DicomPrintRepository.Printers, printers);
        DicomPrintRepositoryStore.saveRepository();
    }

    /**
     * Adds a printer with the master configuration and selects it for editing.
     */
    public static void addPrinter(PrinterPanel panel)
    {
        Printer printer = new Printer();
        printer.setName("New Printer");
        printer.setAeTitle("PRINTSCP");
        printer.setHost("localhost");
        // The defaults use port 104, the standard DICOM port, and the user then edits them in the
        // detail fields.
        printer.setPort(104);
        printer.setConfiguration(PrinterConfiguration.getMasterPrinterConfiguration());
        // Works on a copy, so the repository's list changes only when it is replaced through
        // setPrinters.
        List printers = new ArrayList(DicomPrintRepositoryStore.getRepository().getPrinters());
        printers.add(printer);
        setPrinters(printers);
        // Reloading with the new printer selects it and shows its fields.
        panel.reloadPrinters(printer);
    }

    public static void removePrinter(PrinterPanel panel)
    {
        Printer printer = panel.getSelectedPrinter();
        if (printer == null)
        {
            return;
        }
        int answer = MultiMonitorOptionDialog.showConfirmDialog(panel, "Remove printer \"" + printer.getName() + "\"?", "Remove Printer", JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, leaves the printers unchanged.
        if (answer != JOptionPane.YES_OPTION)
        {
            return;
        }
        List printers = new ArrayList(DicomPrintRepositoryStore.getRepository().getPrinters());
        // Removes the first entry that equals the selected printer.
        printers.remove(printer);
        setPrinters(printers);
        // After a removal, the selection returns to the first printer, or to none.
        panel.reloadPrinters(null);
    }

    /**
     * Sends a C-ECHO to the selected printer and tells the result.
     */
    public static void verifyConnection(PrinterPanel panel)
    {
        Printer printer = panel.getSelectedPrinter();
        if (printer == null)
        {
            return;
        }
        // The check runs within this call, before any message is shown. Only its boolean result is
        // used, so the failure message cannot say why the connection failed.
        boolean reached = DicomUtilities.pingDicomServer(printer.getHost(), printer.getPort(), printer.getAeTitle());
        MultiMonitorOptionDialog.showMessageDialog(panel, reached ? "Connection to " + printer.getName() + " verified."
                : "Could not connect to " + printer.getName() + ".", "Verify Connection",
                reached ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    }

    public static void printTestPage(PrinterPanel panel)
    {
        Printer printer = panel.getSelectedPrinter();
        if (printer == null)
        {
            return;
        }
        // The window ancestor owns the test print's dialogs; the session is null when show() had a
        // parent that is not a SessionFrame.
        TestPrintController.printTestPattern(printer, SwingUtilities.getWindowAncestor(panel), panel.session);
    }
}
