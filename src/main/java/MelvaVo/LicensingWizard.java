/*
 * Builds a modal dialog from a card panel with Back, Next and Cancel buttons and a map from page
 * identifier to PanelDescriptor. Callers register each page, then call navigateTo for the first
 * one, since Back and Next both use current and need it set. Then they call runWizard, which
 * blocks until the dialog is closed and returns the code recorded by close. The model is also
 * published through LicensingContext so that pages can reach it statically.
 */
package MelvaVo;

import DataModels.DataModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The Licensing Assistant: a modal dialog that shows one registered page at a time. Next goes to
 * the page that the current page's getState names (Finish when it names the finish identifier),
 * Back to the one its getData names. All pages share one data model.
 */
public final class LicensingWizard
{
    public static final int FINISH_RETURN_CODE = 0;
    public static final int CANCEL_RETURN_CODE = 1;

    public final JDialog frame;
    public final DataModel properties;

    private final Map descriptors = new HashMap();
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final JButton backButton = new JButton("< Back");
    private final JButton nextButton = new JButton("Next >");
    private final JButton cancelButton = new JButton("Cancel");
    private PanelDescriptor current;
    /**
     * Starts at cancel, so the dialog ending any way other than Finish, the window's own close
     * control included, reports CANCEL_RETURN_CODE.
     */
    private int returnCode = CANCEL_RETURN_CODE;

    public LicensingWizard(Frame owner, DataModel model)
    {
        this.properties = model;
        // A later wizard replaces this static reference, so pages always see the model of the most
        // recently built wizard.
        LicensingContext.model = model;
        // Modal, so setVisible in runWizard blocks until close disposes the dialog.
        frame = new JDialog(owner, true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(cardPanel, BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        backButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                navigateTo(current.getData());
            }
        });
        nextButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                next();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close(CANCEL_RETURN_CODE);
            }
        });
    }

    public final void registerDescriptor(Object identifier, PanelDescriptor descriptor)
    {
        descriptors.put(identifier, descriptor);
        // The card name is the identifier's toString, which navigateTo passes to cardLayout.show,
        // so identifiers need distinct strings.
        cardPanel.add(descriptor.getComponent(), identifier.toString());
    }

    /**
     * Shows the page registered under identifier; an unknown or null identifier is ignored.
     */
    public final void navigateTo(Object identifier)
    {
        PanelDescriptor next = (identifier == null) ? null : (PanelDescriptor) descriptors.get(identifier);
        if (next == null)
        {
            return;
        }
        if (current != null)
        {
            current.onHide();
        }
        current = next;
        // Back is on only when the page names a previous page; Next is switched back on because an
        // earlier page may have turned it off.
        setBackEnabled(current.getData() != null);
        setNextEnabled(true);
        current.onShow();
        cardLayout.show(cardPanel, identifier.toString());
    }

    private void next()
    {
        // getState can do work, as the licence file page installs its file; a null answer reaches
        // navigateTo, which ignores it, so the page stays.
        Object identifier = current.getState();
        if (identifier == PanelDescriptor.finishIdentifier)
        {
            close(FINISH_RETURN_CODE);
        }
        else
        {
            navigateTo(identifier);
        }
    }

    private void close(int code)
    {
        returnCode = code;
        if (current != null)
        {
            current.onHide();
        }
        // Disposing ends the modal setVisible in runWizard, which then returns the code just
        // stored.
        frame.dispose();
    }

    public final PanelDescriptor getCurrentDescriptor()
    {
        return current;
    }

    public final void setBackEnabled(boolean enabled)
    {
        backButton.setEnabled(enabled);
    }

    public final void setNextEnabled(boolean enabled)
    {
        nextButton.setEnabled(enabled);
    }

    public final void setCancelEnabled(boolean enabled)
    {
        cancelButton.setEnabled(enabled);
    }

    /**
     * Shows the wizard and blocks until it is finished or cancelled.
     */
    public final int runWizard()
    {
        frame.pack();
        frame.setLocationRelativeTo(frame.getOwner());
        frame.setVisible(true);
        return returnCode;
    }
}
