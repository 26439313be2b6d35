package GuiUtilities.Dialog;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Helpers for file-related prompts shown through the multi-monitor dialog wrapper.
 */
public class FileDialogs
{    
    /**
     * mDirectory does not exist, ask the user if they want to create it, and create it if they said yes.
     * @param parentComponent the parent component of the dialog, can be null
     * @return true if the directory was created, false otherwise
     */
    public static boolean createDirectoryWithConfirmation( Component parentComponent, File mDirectory )
    {
        String[] options = {"Create Folder", "Cancel"};
        int selectedOption = MultiMonitorOptionDialog.showOptionDialog(parentComponent,
                "The folder you selected:\n    " + mDirectory.getAbsolutePath() + "\ndoes not exist.\n\nDo you want to create this folder?",
                "Create Folder?",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]);
        
        // Index 0 ("Create Folder") equals OK_OPTION; Cancel or closing the dialog gives any other
        // value and creates nothing.
        if ( selectedOption != JOptionPane.OK_OPTION )
            return false;
        
        // mkdirs also creates missing parent folders; a false result, including a folder that
        // already exists, shows the error below.
        if ( mDirectory.mkdirs() )
            return true;
        
        MultiMonitorOptionDialog.showMessageDialog(parentComponent, "Could not create folder " + mDirectory.getAbsolutePath(),
                                                   "Folder Creation Failed", JOptionPane.ERROR_MESSAGE);
        return false;        
    }
}
