package MelvaVo;

import StringUtilities.SplitQuoted;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Launch Trauma Cad with a list of DICOM files. Append a list of files to the command line.
 */
public final class TraumaCadLauncher extends DicomExporter {
   /**
    * Icon to represent launcher on menu and tool bar.
    */
   private ImageIcon icon;

   public TraumaCadLauncher(ApplicationPathPreference session, final ViewerWindow frame) {
      super(session, frame);
   }

   /**
    * Get icon used to represent tool.
    * 
    * @return tool bar and menu item icon
    */
   public ImageIcon getIcon() {
      // Loaded lazily on first use and reused after that.
      if (icon == null)
         icon = IconLoader.load("traumacad-27.png");
      return icon;
   }

   /**
    * Create the menu item used to represent this launcher.
    * 
    * @return representation of tool on window menu
    */
   public JMenuItem createMenuItem() {
      String action = "LAUNCH-EXTERNAL-VIEWER";
      String text = "Launch TraumaCad";
      ToolMenuItem button = new ToolMenuItem(action, text, getIcon(), 0, this);
      // Starts disabled; it must be enabled elsewhere once images are selected.
      button.setEnabled(false);
      return button;
   }

   /**
    * Get the name of the viewer application.
    * 
    * @return name of application
    */
   public String getLaunchName() {
      return "TraumaCad";
   }

   /**
    * Build the TraumaCad viewer command.
    * 
    * @param ignoredSeries image set description
    * @return command line with file names of images appended
    * @throws IOException cannot get file names
    */
   public String[] buildCommand(final DatasetSeries ignoredSeries) throws IOException {
      List files = exportDicom();
      // The configured path is split with double quotes grouping words, so a quoted program path
      // containing spaces stays a single argument.
      List command = new SplitQuoted('"').split(session.getPath());
      for (Iterator i = files.iterator(); i.hasNext();) {
         File file = (File)i.next();
         // Canonical paths are used so the launched program gets absolute file names whatever its
         // working directory.
         command.add(file.getCanonicalPath());
      }
      showStatus("Launching " + getLaunchName());
      // The series argument is not used; the files come from exportDicom.
      return (String[])command.toArray(new String[command.size()]);
   }

   /**
    * Get tag which identifies the configured export application details.
    * 
    * @return tag for export application
    */
   public String getExportKey() {
      return "TraumaCad";
   }

   /**
    * Get images selected by the user.
    * 
    * @return selected images
    */
   public Set getImages() {
      return getSelectedImages();
   }

   /**
    * Trauma Cad does not need the header.
    * 
    * @param series details about this image collection
    * @return false
    */
   public boolean needsHeader(final DicomSeries series) {
      return false;
   }
}
