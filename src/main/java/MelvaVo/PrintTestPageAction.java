/*
 * Swing action labelled "Print Test Page" that, when triggered, calls PrinterPanel.printTestPage
 * with the panel it was built with.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PrintTestPageAction
    extends AbstractAction
{

    public PrintTestPageAction( PrinterPanel printerpanel)
    {
        super( "Print Test Page");
        printerPanel = printerpanel;
    }

    public final void actionPerformed( ActionEvent actionevent )
    {
        PrinterPanel.printTestPage( printerPanel);
    }

    private final PrinterPanel printerPanel;

}
