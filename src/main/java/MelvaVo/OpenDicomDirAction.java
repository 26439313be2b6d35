/*
 * Lets the user pick a DICOMDIR file and starts a login session for it. On the OPEN-FILE command
 * it shows a file chooser filtered to directories and files named DICOMDIR. On a background thread
 * it then builds command-line style arguments from the chosen path and the current session's user,
 * and logs in through a SessionConnectionHandler. Failures are logged and passed to ErrorNotifier.
 */
package MelvaVo;

import DateUtilities.DateStringBuilder;

import GuiUtilities.Util.EnhancedJFileChooser;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import LandeNor.DebugManager;

import UserXml.XmlUser;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class OpenDicomDirAction extends ViewerAction2
{
  public BaseViewerFrame owner;

  public OpenDicomDirAction( BaseViewerFrame frame )
  {
    this.owner = frame;
  }

  public final void handleAction( ActionEvent event )
  {
    // Any other action command is ignored.
    if( !event.getActionCommand().equals( "OPEN-FILE" ) )
      return;

    openDicomDir();
  }

  public final void openDicomDir()
  {
    JFileChooser chooser = new EnhancedJFileChooser();
    // The accept-all filter stays available beside the DICOMDIR filter.
    chooser.setAcceptAllFileFilterUsed( true );

    chooser.setFileFilter( new FileFilter()
    {
      public final boolean accept( File file )
      {
        // Directories pass so the user can browse into them; apart from those, only files named
        // exactly DICOMDIR are shown.
        if( ( file.isDirectory() ) || ( file.getName().equals( "DICOMDIR" ) ) )
          return true;
        else
          return false;
      }

      public final String getDescription()
      {
        return "DicomDir files";
      }
    } );

    chooser.setDialogType( JFileChooser.OPEN_DIALOG );
    chooser.setDialogTitle( "Open File" );

    if( chooser.showOpenDialog( this.owner ) != JFileChooser.APPROVE_OPTION )
      return;
    // The selection is read only after the user approved the dialog.
    final File selected = chooser.getSelectedFile();

    if( selected == null )
      return;

    ( new Thread()
    {
      public final void run()
      {
        // The session field is read when the thread runs, not when the dialog closed.
        ViewerSession session = owner.session;
        String programName = "-cdviewer";
        String fileName = "-dicomdir:" + selected.getAbsolutePath();
        String userName = "-user:" + session.username;
        // The arguments take the form of a command line: the program switch, the DICOMDIR path and
        // the user name.
        String[] args = { programName, fileName, userName };

        // Login runs on this thread rather than the Swing event thread, so the interface is not
        // blocked while it proceeds.
        try
        {
          XmlUser xmlUser = UserLoader.createBasicUser( session.username );
          ArgumentParser argumentParser = new ArgumentParser( args );
          SessionConnectionHandler sessionConnectionHandler = new SessionConnectionHandler( argumentParser, true, true, xmlUser, session.controlFile );
          sessionConnectionHandler.login();
        }
        catch( Exception exception )
        {
          DebugManager.getDefault().printException( "Failed to open DICOMDIR files.", exception );
          String date = DateStringBuilder.getCurrentDateAndHour();
          String error = "IV_17";
          // The error id starts with the current date and hour, so repeats of this failure within
          // the same hour share one id.
          String errorID = date + " " + error;
          ErrorNotifier.getInstance().notifyOnlyOnceWithException(
            session,
            "Failed to open DICOM files",
            "Failed to create DicomDir session for [" + selected + "]",
            exception,
            errorID,
            NotificationSeverity.MAJOR,
            NotificationType.INTERNAL,
            "IV_17" );
        }
      }
    } ).start();
  }
}
