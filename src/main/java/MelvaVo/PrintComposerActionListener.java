package MelvaVo;

import Viewer.DicomPrint.Composer.PrintComposerFrame;

import java.awt.event.ActionEvent;

/**
 * Handles actions from the print composer.
 */
public final class PrintComposerActionListener extends ActionCallback {

    /**
     * Dispatches the given print composer action by its action command.
     * @param e the action event
     */
    public final void actionPerformed(final ActionEvent e) {

        // Unknown commands are ignored without error.
        if ("REMOVE-ALL-KEY-IMAGES".equals(e.getActionCommand())) {
            removeAllKeyImages(e);
        } else if ("REMOVE-SELECTED-TAB".equals(e.getActionCommand())) {
            removeSelectedTab(e);
        } else if ("REMOVE-KEY-IMAGE".equals(e.getActionCommand())) {
            removeKeyImage(e);
        } else if ("PRINT-IMAGES".equals(e.getActionCommand())) {
            printImages(getPrintComposer(e));
        } else if ("IMAGE-LAYOUT".equals(e.getActionCommand())) {
            changeImageLayout(e);
        } else if ("SHOW-SETTINGS".equals(e.getActionCommand())) {
            showSettings(e);
        } else if ("SHOW-PRINTER-EDITOR".equals(e.getActionCommand())) {
            showPrinterEditor(e);
        }
    }

    /**
     * Returns print composer frame containing the component that
     * initiated the given action event.
     *
     * @param e
     *        Event of component to get container for.
     *
     */
    private static PrintComposerFrame getPrintComposer(final ActionEvent e) {
        // The event's source component must be the composer frame, otherwise the cast throws.
        return (PrintComposerFrame) EventUtil.getSourceComponent(e);
    }

    /**
     * @param e a java.awt.event.ActionEvent representing the "Remove All Key Images" button
     */
    private void removeAllKeyImages(final ActionEvent e) {
        getPrintComposer(e).getComposerState().removeAllKeyImages();
    }

    /**
     * @param e a java.awt.event.ActionEvent representing the "Remove Selected Tab" button
     */
    private void removeSelectedTab(final ActionEvent e) {
        getPrintComposer(e).getComposerState().removeSelectedTab();
    }

    /**
     * @param e a java.awt.event.ActionEvent representing the "Remove Key Image" button
     */
    private void removeKeyImage(final ActionEvent e) {
        getPrintComposer(e).getComposerState().removeKeyImage();
    }

    /**
     * Initiates the printing operation.
     *
     * @param composer a non-null print composer frame
     */
    public static void printImages(final PrintComposerFrame composer) {
        // Public and static so other code can start printing without an event.
        composer.getComposerState().print();
    }

    /**
     * @param e a java.awt.event.ActionEvent representing the "Change Image Layout" button
     */
    private void changeImageLayout(final ActionEvent e) {
        getPrintComposer(e).getComposerState().changeImageLayout();
    }

    /**
     * Shows the settings view of the print composer.
     * @param e a java.awt.event.ActionEvent representing the "Settings" button
     */
    private void showSettings(final ActionEvent e) {
        // Passing true shows the settings view; this does not switch it off.
        getPrintComposer(e).toggleCenterView(true);
    }

    /**
     * Launches the printer parameters editor.
     * @param e a java.awt.event.ActionEvent representing the "Edit Printers" button
     */
    private void showPrinterEditor(final ActionEvent e) {
        getPrintComposer(e).getComposerState().showPrinterEditor();
    }
}
