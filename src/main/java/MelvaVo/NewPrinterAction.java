/*
 * Swing action labelled "New Printer" that, when triggered, calls PrinterPanel.addPrinter with the
 * panel it was built with.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class NewPrinterAction
    extends AbstractAction
{

    public NewPrinterAction( PrinterPanel printerpanel)
    {
        super( "New Printer");
        printerPanel = printerpanel;
    }

    public final void actionPerformed( ActionEvent actionevent )
    {
        PrinterPanel.addPrinter( printerPanel);
    }

    private final PrinterPanel printerPanel;

}
