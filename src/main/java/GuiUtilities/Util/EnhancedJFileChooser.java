/*
 * A JFileChooser whose dialog gets its parent from AlwaysOnTop.getParentForDialog and is centred
 * with GuiUtilities.centerWindowOnParent. A static helper reopens the chooser until it yields an
 * acceptable directory or the user cancels.
 */
package GuiUtilities.Util;

import GuiUtilities.Dialog.FileDialogs;
import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class EnhancedJFileChooser extends JFileChooser
{
   /**
    * Custom dialog to return only a directory (no files)
    */
   public static File chooseDirectory(Component parent, String defaultDirectory, FileFilter fileFilter)
   {
      EnhancedJFileChooser chooser = new EnhancedJFileChooser(defaultDirectory);
      chooser.setDialogTitle("Choose Location");
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // Without the accept-all filter, only the given filter, if any, is offered.
      chooser.setAcceptAllFileFilterUsed(false);

      if (fileFilter != null)
      {
         chooser.setFileFilter(fileFilter);
      }

      // Each pass reopens the dialog; cancelling or closing ends the loop and returns null.
      while (chooser.showDialog(parent, "Select Folder") == JFileChooser.APPROVE_OPTION)
      {
         File selected = chooser.getSelectedFile();

         // A selection that isn't an existing directory goes to
         // FileDialogs.createDirectoryWithConfirmation, and a false result reopens the chooser
         // without further messages.
         if (!selected.isDirectory() && !FileDialogs.createDirectoryWithConfirmation(parent, selected))
         {
            continue;
         }

         if (fileFilter == null || fileFilter.accept(selected))
         {
            return selected;
         }

         // The filter is not null here, because with a null filter the method has already returned
         // above.
         MultiMonitorOptionDialog.showMessageDialog(parent, "Selected folder not one " +
                                                    "of: " + fileFilter.getDescription(),
                                                    "Illegal Folder", JOptionPane.ERROR_MESSAGE);
      }

      return null;
   }

   public static File chooseDirectory(Component parent, String defaultDirectory)
   {
      return chooseDirectory(parent, defaultDirectory, null);
   }

   public EnhancedJFileChooser()
   {
      super();
   }

   public EnhancedJFileChooser(File currentDirectory)
   {
      super(currentDirectory);
   }

   public EnhancedJFileChooser(File currentDirectory, FileSystemView fsv)
   {
      super(currentDirectory, fsv);
   }

   public EnhancedJFileChooser(FileSystemView fsv)
   {
      super(fsv);
   }

   public EnhancedJFileChooser(String currentDirectoryPath)
   {
      super(currentDirectoryPath);
   }

   public EnhancedJFileChooser(String currentDirectoryPath, FileSystemView fsv)
   {
      super(currentDirectoryPath, fsv);
   }

   protected JDialog createDialog(Component parent)
           throws HeadlessException
   {
      // Resolves a Frame from the parent or its nearest Frame ancestor; the result is null when
      // neither is a Frame.
      Frame frame = (parent instanceof Frame) ? (Frame) parent :
                    (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);

      String title = getUI().getDialogTitle(this);
      getAccessibleContext().setAccessibleDescription(title);

      // Modal, like the standard chooser dialog, so showDialog blocks on it until the user
      // approves or cancels.
      JDialog dialog = new JDialog(AlwaysOnTop.getParentForDialog(frame, true), title, true);
      Container contentPane = dialog.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(this, BorderLayout.CENTER);

      if (JDialog.isDefaultLookAndFeelDecorated())
      {
         if (UIManager.getLookAndFeel().getSupportsWindowDecorations())
         {
            dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
         }
      }

      // The dialog is packed and centred before returning because showDialog displays it as
      // returned.
      dialog.pack();

      GuiUtilities.centerWindowOnParent(parent, dialog);

      return dialog;
   }

}
