/*
 * Starts from a menu action's event, finds the result table the menu belongs to and the
 * GenericResultPane around that table, and exposes to the action the selection, the search
 * session, the parent frame and a listener that refreshes the pane's status columns.
 */
package SoldeRo.Gui;

import GuiUtilities.Util.GuiUtilities;

import SoldeRo.View.ViewSet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class PatientSearchActionHandler {
    private final ResultTable mResultTable;
    private final GenericResultPane mResultPane;

    /**
     * The order matters: the pane is found by walking up from the table, so the table must be
     * resolved first. Either lookup throws IllegalStateException when the event did not come from
     * inside a result table within a result pane.
     */
    public PatientSearchActionHandler(ActionEvent e) {
        mResultTable = determineResultTable(e);
        mResultPane = determineResultPane();
    }

    private GenericResultPane determineResultPane() {
        final Container genericResultPane = SwingUtilities.getAncestorOfClass(GenericResultPane.class, mResultTable);
        if (genericResultPane == null)
            throw new IllegalStateException("No GenericResultPane found. Exactly what are we being invoked on?");
        return ((GenericResultPane) genericResultPane);
    }

    private ResultTable determineResultTable(ActionEvent e) {
        final Component resultTable = GuiUtilities.getAncestorOfClass((Component) e.getSource(), ResultTable.class);
        if (resultTable == null)
            throw new IllegalStateException("No ResultTable found. Exactly what are we being invoked on?");
        return (ResultTable) resultTable;
    }

    public ViewSet getViewSet() {
        return mResultTable.getSelection();
    }

    /**
     * Status updates go through GenericResultPane.updateRetrievalStatus, which defers the repaint
     * to the event thread.
     */
    public RetrievalStatusListener createRetrievalStatusListener() {
        return new RetrievalStatusListener() {
            public void updateRetrievalStatus() {
                mResultPane.updateRetrievalStatus();
            }
        };
    }

    public SearchSession getSearchSession() {
        return mResultPane.getSession();
    }

    /**
     * Returns null when the pane is not in a window; the cast requires that window to be a Frame.
     */
    public Frame getParentFrame() {
        return (Frame) SwingUtilities.getWindowAncestor(mResultPane);
    }
}
