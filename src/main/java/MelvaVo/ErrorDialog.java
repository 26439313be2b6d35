/*
 * Shows the error log held by the ErrorNotifier singleton in a non-modal dialog with no owner.
 * Callers use showIfNeeded, which opens it only when the session's preferences ask for errors or
 * some important entry is still unread. show then refills the text area from the notifier, marking
 * each entry read, before the window appears. Ok resets the notifications through ErrorNotifier
 * and closes the dialog, Clear empties the log but keeps the dialog open, and cancel just closes
 * it.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A dialog that lists the recorded error notifications, with controls
 * to acknowledge or clear them.
 */
public final class ErrorDialog extends EnhancedDialog implements ActionListener {

    /** Caller's session */
    private ViewerSession parentViewer;
    private JTextArea messageArea;
    private JButton okButton;
    private JButton clearButton;

    /**
     * Initializes a new instance of ErrorDialog.
     */
    public ErrorDialog(final ViewerSession parentViewer, final String title, final String question) {
        // With a null owner and false modality, the dialog does not block the viewer; it is
        // positioned later, in show, against the session's main window.
        super((Frame) null, title, false);
        this.parentViewer = parentViewer;

        final JPanel pane = new JPanel(new BorderLayout(12, 12));
        pane.setBorder(new EmptyBorder(12, 12, 12, 12));
        setContentPane(pane);

        final Box iconBox = new Box(BoxLayout.Y_AXIS);
        iconBox.add(new JLabel(UIManager.getIcon("OptionPane.errorIcon")));
        iconBox.add(Box.createGlue());
        pane.add(BorderLayout.WEST, iconBox);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JLabel mainLabel = new JLabel(question);
        mainLabel.setIcon(IconLoader.loadIcon("warning.png"));
        mainLabel.setBorder(new EmptyBorder(0, 0, 6, 0));
        mainPanel.add(BorderLayout.NORTH, mainLabel);

        messageArea = new JTextArea();
        messageArea.setEditable(false);
        messageArea.setForeground(Color.RED);
        final JScrollPane scrollPane = new JScrollPane(messageArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Caps the scroll pane's preferred size at 500 by 300 so a long log cannot inflate the
        // layout; the text scrolls instead.
        final Dimension pref = scrollPane.getPreferredSize();
        pref.width = Math.min(pref.width, 500);
        pref.height = Math.min(pref.height, 300);
        scrollPane.setPreferredSize(pref);

        mainPanel.add(BorderLayout.CENTER,scrollPane);
        pane.add(BorderLayout.CENTER,mainPanel);

        final Box buttonPanel = new Box(BoxLayout.X_AXIS);
        buttonPanel.add(Box.createGlue());
        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createGlue());
        clearButton = new JButton("Clear");
        clearButton.addActionListener(this);
        buttonPanel.add(clearButton);
        buttonPanel.add(Box.createGlue());
        pane.add(BorderLayout.SOUTH, buttonPanel);

        // Enter triggers Ok, so confirming the dialog also resets the notifications.
        getRootPane().setDefaultButton(okButton);
    } //end constructor

    /**
     * Called immediately before this dialog is drawn to fill it with the actual error messages.
     */
    private void loadMessages() {
        // Clears the area first so reopening the dialog does not append the same entries twice.
        messageArea.setText("");
        for (final Iterator i = ErrorNotifier.getInstance().getNotifications(); i.hasNext();) {
            final LogEntry entry = (LogEntry) i.next();
            messageArea.append(entry.format() + '\n');
            // Marking entries here means anything displayed stops counting as unread for
            // hasUnreadMessages.
            if (!entry.read) entry.read = true;
        }
    } //end loadMessages

    private static boolean hasUnreadMessages() {
        for (final Iterator i = ErrorNotifier.getInstance().getNotifications(); i.hasNext();) {
            final LogEntry entry = (LogEntry) i.next();
            // Only entries that are both unread and important force the dialog open; unimportant
            // ones appear only when it is shown for another reason.
            if (!entry.read && entry.important) return true;
        }
        return false;
    } //end hasUnreadMessages

    public void showIfNeeded() {
        if (parentViewer.preferenceStore.shouldShowErrors() || hasUnreadMessages()) {
            show();
        }
    } //end showIfNeeded

    /**
     * Called to show this dialog
     */
    public void show() {
        loadMessages();
        // The fixed 700 by 300 size is set after loading and before centering, so centering uses
        // the final dimensions.
        setSize(700, 300);
        GuiUtilities.centerWindowOnParent(parentViewer.getMainWindow(), this);
        super.show();
    } //end show

    public void ok() {
        // reset errors as read and avoid showing them
        ErrorNotifier.getInstance();
        ErrorNotifier.resetAll();
        dispose();
    } //end ok

    /**
     * Closes without resetting, so unread important entries open the dialog again on the next
     * showIfNeeded.
     */
    public void cancel() {
        dispose();
    } //end cancel

    /**
     * Called to handle input from the ok and clear buttons on this dialog
     */
    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == okButton) ok();
        else if (e.getSource() == clearButton) {
            // Clears both the displayed text and the notifier's store, keeping the two in step
            // while the dialog stays visible.
            messageArea.setText("");
            ErrorNotifier.getInstance().clearNotifications();
        }
    } //end actionPerformed

    private static void showDemo() {
        final JFrame tester = new JFrame("testing frame");
        tester.setSize(400, 400);
        tester.show();
        final Vector v = new Vector();
        v.add(" message 1 is a very very very very very very long message...");
        v.add(" message 2");
    } //end showDemo
}//end ErrorDialog
