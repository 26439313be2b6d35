/*
 * A borderless window that shows an icon above an indeterminate progress bar and, optionally, a
 * Cancel button, meant to sit over a window while a task runs. The constructor disables the owner
 * and registers listeners that enable it again when this window is hidden or closed. Subclasses
 * supply cancel(), which the Cancel button calls before disposing, and may override
 * createProgressBar, which the constructor calls. createUncancellableProgressDialog builds a
 * variant with no button and an empty cancel.
 */
package GuiUtilities.Dialog;

import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A progress dialog which contains an animated bar
 */

public abstract
class
ProgressDialog
extends JWindow
implements ActionListener
{
    /**
     * Holds whatever createProgressBar returned; dispose relies on it being non-null.
     */
    private JProgressBar mProgressBar;
    private JButton mCancelButton;

    public ProgressDialog(Window owner, ImageIcon icon, String progressionStatus)
    {
        this(owner, icon, progressionStatus, true);
    }

    private ProgressDialog(Window owner, ImageIcon icon, String progressionStatus, boolean isCancellable)
    {
        super(owner);
        // Disabling the owner blocks input to it while this window is up, since a JWindow cannot
        // be modal.
        if(owner != null)
            owner.setEnabled(false);
        
        setBackground(Color.ORANGE);
        JPanel animationPane = new JPanel(new BorderLayout());
        animationPane.setBackground(Color.ORANGE);
        animationPane.setBorder(new LineBorder(Color.BLACK, 5, true));
        animationPane.add("Center", new JLabel(icon));

        /**
         * the following pertains to the progress bar
         */
        JPanel progressPanel = new JPanel(new BorderLayout());
        // Called from the constructor, so an override runs before the subclass's own constructor
        // body and field initializers.
        mProgressBar = createProgressBar(progressionStatus);
        progressPanel.add("North", mProgressBar);
        if(isCancellable)
            progressPanel.add("South", createCancelButton());
        animationPane.add("South", progressPanel);
        
        //content pane
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", animationPane);
        pack();

        //center on the parent component
        if(owner != null)
            GuiUtilities.centerWindowOnParent(owner, this);

        // The closed and hidden events both re-enable the owner, so either hiding or disposing
        // this window gives input back to it.
        addWindowListener(new WindowAdapter()
                        {
                            public void windowClosed(WindowEvent e)
                            {
                                getOwner().setEnabled(true);
                            }
                        });

        addComponentListener(new ComponentAdapter()
                            {
                                public void componentHidden(ComponentEvent e)
                                {
                                    getOwner().setEnabled(true);
                                }
                            });
    }

    /**
     * Creates the row holding the centered cancel button; only used for cancellable dialogs
     */
    private Component createCancelButton()
    {
        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonBox.add(Box.createGlue());
        buttonBox.add(mCancelButton);
        buttonBox.add(Box.createGlue());

        return buttonBox;
    }


    protected JProgressBar createProgressBar(String progressionStatus)
    {
        JProgressBar progressBar = new JProgressBar();
        progressBar.setEnabled(true);
        progressBar.setStringPainted(true);
        progressBar.setIndeterminate(true);
        progressBar.setBorderPainted(true);
        progressBar.setString(progressionStatus);
        return progressBar;
    }

    /**
     * One should cancel their task if they are closing the dialog since there
     * is no way to monitor the task's success/failure using this progress dialog.
     * NB: This should be handled in the cancel() method.
     */
    public void dispose()
    {
        // Stops the bar's animation before the window's resources are released.
        mProgressBar.setIndeterminate(false);
        super.dispose();
    }

    public static ProgressDialog createUncancellableProgressDialog(Window owner, ImageIcon icon,
                                                                   String progressionStatus)
    {
        // Built with no Cancel button, so the dialog itself never reaches the empty cancel.
        return new ProgressDialog(owner, icon, progressionStatus, false)
        {
            protected void cancel()
            {
                //intentionally blank
            }
        };
    }

    public void actionPerformed(ActionEvent e)
    {
        // Cancel runs first so the subclass can stop its task; dispose then closes the window and,
        // through the closed listener, re-enables the owner.
        if (e.getSource() == mCancelButton)
        {
            cancel();
            dispose();
        }
    }

    public Dimension getPreferredSize()
    {
        // pack uses this fixed size, so every instance is 300 by 125 pixels unless a subclass
        // overrides it.
        return new Dimension(300, 125);
    }

    protected abstract void cancel();
}
