/*
 * Swing action labelled "Verify Connection" that, when triggered, calls
 * PrinterPanel.verifyConnection with the panel it was built with.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class VerifyConnectionAction
    extends AbstractAction
{

    public VerifyConnectionAction( PrinterPanel printerpanel)
    {
        super( "Verify Connection");
        printerPanel = printerpanel;
    }

    public final void actionPerformed( ActionEvent actionevent )
    {
        PrinterPanel.verifyConnection( printerPanel);
    }

    private final PrinterPanel printerPanel;

}
