package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class RemovePrinterAction
    extends AbstractAction
{

    /**
     * Swing action labelled "Remove Printer" that delegates to the panel's static removePrinter
     * helper.
     */
    public RemovePrinterAction( PrinterPanel printerpanel)
    {
        super( "Remove Printer");
        printerPanel = printerpanel;
    }

    public final void actionPerformed( ActionEvent actionevent )
    {
        PrinterPanel.removePrinter( printerPanel);
    }

    private final PrinterPanel printerPanel;

}
