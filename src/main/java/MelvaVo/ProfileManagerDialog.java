/*
 * Wraps a RoamingProfilePanel in a fixed 400 by 460 dialog that closes itself when the panel
 * signals completion. Calling show centres the dialog on the frame given at construction, starts a
 * profile load, and only then displays it, so each opening starts a new load. Cancel stops the
 * panel's pending load before closing; ok closes without cancelling. A private test harness runs
 * the dialog against a FakeProfileAccessor whose delay and broken-communication flag can be
 * switched while it runs.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToggleButton;

/**
 * A dialog for managing profiles.
 */
public final class ProfileManagerDialog extends EnhancedDialog 
{
    private static final String TITLE = "Manage Profiles";
    
    private RoamingProfilePanel profilePanel;
    private final Frame parentFrame;
    
    /**
     * Create a profile manager dialog.
     * @param newOwner - the dialog's parent.
     */
    public ProfileManagerDialog(Frame newOwner, boolean localOnly, ProfileAccessor profileAccessor)
    {
        // create the dialog but don't show it
        super(newOwner, TITLE, localOnly);
        // Kept so that show can centre on this frame every time it is called, not only at
        // construction.
        this.parentFrame = newOwner;
        
        // create the profile panel
        profilePanel = new RoamingProfilePanel(profileAccessor, new Runnable() 
        {
            public final void run() 
            {
                // The panel's completion callback closes the dialog through ok, the same path as a
                // normal close.
                ok();
            }
        });
        
        // set the content 
        setContentPane(profilePanel);

        setSize(400, 460);
    }
    
    /**
     * Load the profiles and center on the parent.
     */
    public final void show() 
    {
        GuiUtilities.centerWindowOnParent(parentFrame, this);
        // Loading is started before the super call displays the dialog, on every call to show.
        refreshProfiles();
        super.show(); 
    }

    /**
     * Cancel any loading and close the dialog.
     */
    public final void cancel() 
    {
        // The load is cancelled before ok disposes the dialog; ok alone leaves any load running.
        profilePanel.cancelLoading();
        ok();
    }    
    
    /**
     * Close the dialog.
     */
    public final void ok() 
    {
        super.dispose();
    }
    
    /**
     * Refresh the profiles being managed.
     */
    private void refreshProfiles() 
    {
        profilePanel.loadProfiles();
    }
    
    /** Used for manual testing. */
    private static void showTestWindow() 
    {
        JFrame frame = new JFrame();
        JButton showProfilesButton = new JButton("Show Profiles");
        final JToggleButton breakCommunication = new JToggleButton("Break Communication");
        final JToggleButton infiniteLag = new JToggleButton("InfiniteLag");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(600, 600);
        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().add(showProfilesButton);
        frame.getContentPane().add(breakCommunication);
        frame.getContentPane().add(infiniteLag);
        
        // The accessor starts at a 2000 ms delay, but the lag toggle only switches between 5000 ms
        // and 1500 ms, so clearing it never restores 2000.
        final FakeProfileAccessor accessor = FakeProfileAccessor.createDefault();
        accessor.delayMillis = 2000;
        final ProfileManagerDialog dialog = new ProfileManagerDialog(frame, false, accessor);
        showProfilesButton.addActionListener(new ActionListener() 
        {
            public final void actionPerformed(ActionEvent ev) 
            {
                dialog.show();
            }
        });
        
        breakCommunication.addActionListener(new ActionListener() 
        {
            public final void actionPerformed(ActionEvent ev) 
            {
                accessor.communicationBroken = breakCommunication.isSelected();
                // Label text follows the toggle state.
                breakCommunication.setText(breakCommunication.isSelected() ?  "Repair Communication" : "Break communication");
            }
        });

        infiniteLag.addActionListener(new ActionListener() 
        {
            public final void actionPerformed(ActionEvent ev) 
            {
                accessor.delayMillis = infiniteLag.isSelected() ? 5*1000 : 1500;
            }
        });
        
        GuiUtilities.centerWindow(frame);
        frame.setVisible(true);
    }
    

}
// -- MelvaVo.ProfileManagerDialog
