package MelvaVo;

import DataModels.DataModel;

import FileUtilities.FileOperations;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import SoldeRo.Data.Series;

import LandeNor.ControlFile;

import StringUtilities.StringCheck;

import Viewer.Util.CDBurningUtilities;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.systemutilities.lib.SystemUtilities;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CancellationException;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Utility functions for exporting series to a folder or CD.
 */
public final class ExportUtilities {

   /**
    * Folder names derived from a patient's name are cut to this many characters.
    */
   private static final int MAX_LABEL_LENGTH = 16;

   /**
    * Names are held in upper case because the lookup upper-cases each file name before comparing.
    */
   private static final List IGNORED_FILE_NAMES =
         Collections.unmodifiableList (Arrays.asList (new String[] {
            "DESKTOP.INI"
         }));

   public static final long CD_RESERVED_SIZE = 26460000L;

   public static final long CD_SECTOR_SIZE = 2352L;

   /**
    * Verifies that the specified folder exists, can be read and written to.
    *
    * @param exportFolder the folder to check.
    * @return true if the folder is empty or contains only ignored files, false otherwise.
    * @throws FileNotFoundException upon a critical error which prevents writing to this folder, such as an
    *         non-existent or inaccessible path.
    */
   public static boolean verifyExportFolder (File exportFolder)
         throws FileNotFoundException {
      boolean freeFolderFound = true;

      if (exportFolder.exists()) {
         if (!isWritableFolder(exportFolder)) {
            // Throw an exception since everything upstream depends on having a writable export folder
            throwNotWritable(exportFolder);
         }

         // Check if this folder is empty. We can only export to an empty folder.
         File[] children = exportFolder.listFiles();
         // listFiles returns null when the directory cannot be listed, which would throw here.
         if (children.length == 0) {
            // Export folder is empty, we can use the folder
         }
         else if (containsOnlyIgnoredFiles(children)) {
            // Export folder is considered empty, we can use the folder
         }
         else {
            // A non-empty folder is not an error; the caller learns of it from the false result.
            freeFolderFound = false;
         }
      }
      else {
         // Export folder does not exist, try creating it.
         if (!FileOperations.createDirectory(exportFolder)) {
            // Creation failure is reported as FileNotFoundException so callers handle every
            // unusable-folder case through one exception type.
            throw new FileNotFoundException("Error creating export folder\n" + exportFolder.toString());
         }
         else if (!isWritableFolder(exportFolder)) {
            throwNotWritable(exportFolder);
         }
      }

      return freeFolderFound;
   }

   /**
    * This function is used by {@link #verifyExportFolder} to check if the list of
    * files should be considered empty. This function returns true if the list
    * only contains the files in {@link #IGNORED_FILE_NAMES}, otherwise, it returns false.
    * The checks are case-insensitive.
    *
    * @param children the files to check
    * @return true if files list is considered to be empty, otherwise, false.
    */
   private static boolean containsOnlyIgnoredFiles(File[] children) {
      boolean result = true;

      for (int i = 0; i < children.length; i++) {
         File child = children[i];
         String upperChildName = child.getName().toUpperCase();
         // Comparison is case-insensitive, so "desktop.ini" and "Desktop.ini" both match. An empty
         // array yields true.
         if (!IGNORED_FILE_NAMES.contains(upperChildName)) {
            // Export folder not empty, the child is not part of the ignored files.
            result = false;
            break;
         }
         else {
            // Export folder only contains desktop.ini, we can ignore it.
         }
      }
      return result;
   }

   /**
    * Checks if the specified folder is a readable and writable.
    *
    * @return true if the folder is readable and writable, false otherwise.
    */
   private static boolean isWritableFolder(File exportFolder) {
      boolean result;
      if (FileOperations.canWriteDirectoryOSSpecific(exportFolder) && exportFolder.canRead()) {
         result = true;
      }
      else {
         result = false;
      }
      return result;
   }

   /**
    * Throws an exception to indicate the specified file does not identify a readable and writable folder.
    *
    * @param exportFolder the folder that is not readable and writable.
    * @throws FileNotFoundException the exception indicating a readable and writable folder is required.
    */
   private static void throwNotWritable(File exportFolder) throws FileNotFoundException {
      String message = "Export folder\n" + exportFolder + "\nis not readable and writable.";
      throw new FileNotFoundException(message);
   }

   /**
    * Attempts to reads DICOMDIR file using the JDT library.
    *
    * @return {@link DicomDir} object or null if any exceptions were thrown.
    */
   public static DicomDir readDicomDir(File exportFolder) {
      File dicomDirFile = new File(exportFolder, "DICOMDIR");
      DicomDir dicomDirOld = null;

      try {
         // Any failure, including a missing file, is logged and reported as null instead of
         // thrown.
         dicomDirOld = DicomDir.readDicomDir(dicomDirFile);
      }
      catch (Exception ex) {
         DebugLog.exception("Error reading DICOMDIR file " + dicomDirFile.getAbsolutePath(), ex);
      }

      return dicomDirOld;
   }

   /**
    * Displays an error message dialog.
    *
    * @param parent the parent component for the dialog.
    * @param title the dialog title.
    * @param message the dialog message text.
    */
   public static void showMessageDialog(
      Component parent,
      String title,
      String message) {
      // Use default "OK" button.
      MultiMonitorOptionDialog.showConfirmDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Creates an asynchronous task that exports the specified control file to the burn folder.
    *
    * @param controlFile the control file with the export directives.
    * @return an asynchronous task that can be submitted to an executor.
    */
   public static Callable createControlFileTask(final ControlFile controlFile) {
      return new Callable() {
         public final Object call() throws Exception {
            CdContentsExporter.exportToBurnFolder(controlFile);
            return null;
         }
      };
   }

   /**
    * Creates an asynchronous task that exports the specified control file to the specified export folder.
    *
    * @param controlFile the control file with the export directives.
    * @param outputDir the export folder to write to.
    * @return an asynchronous task that can be submitted to an executor.
    */
   public static Callable createControlFileFileTask(
      final ControlFile controlFile,
      final File outputDir) {
      return new Callable() {
         public final Object call() throws Exception {
            CdContentsExporter.exportTo(controlFile, outputDir);
            return null;
         }
      };
   }

   /**
    * Interactively deletes the contents of a folder.
    *
    * @param parent the parent component for modal dialogs
    * @param exportFolder the folder to erase.
    * @return true if operation was successful, false otherwise.
    */
   public static boolean eraseFolderContents (Component parent, File exportFolder) {
      boolean folderErased = false;
      String folderName = exportFolder.getAbsolutePath();

      // Ask if tool should delete contents of export folder
      if ( askOnEventThread (
             parent,
             "Erase export folder contents",
             "Export folder " + folderName + " not empty.\n" +
             "Erase contents?",
             "Erase",
             false ) ) {
         // Keep looping while the folder couldn't be erased and the user wants to retry.
         while (!FileOperations.removeDirectoryContents(exportFolder)) {
            if (!askOnEventThread(
                  parent,
                  "Error erasing export folder contents",
                  "Unable to erase contents of export folder\n" + folderName +
                  "\nMake sure that no file or folder\n" +
                  "under the export folder is currently accessed.",
                  "Retry",
                  true)) {
               return false;
            }
         }
         folderErased = true;
      }

      return folderErased;
   }

   /** Shows an <code>Erase/Cancel</code> dialog. */
   private static boolean askOnEventThread (
         final Component parent,
         final String title, final String message,
         final String confirmText,
         final boolean confirmByDefault ) {
      // Write to a final 1-element array since the results are written
      // in inner class, and the inner class cannot write to the final variable
      // since it is likely to be updated later.
      final boolean[] result = new boolean[1];

      Runnable runnable = new Runnable() {
         public final void run() {
            result[0] = askOptionDialog (
                  parent,
                  title,
                  message,
                  confirmText,
                  confirmByDefault );
         }
      };

      // invokeAndWait throws if called on the event thread, so the dialog runs directly there.
      if ( EventQueue.isDispatchThread() ) {
         // Already on event thread, just run the code.
         // There is no way to call invokeAndWait( ... ) in this case.
         runnable.run();
      } // if ( EventQueue.isDispatchThread() )
      else {
         try {
            // The answer will be written into the boolean array with the run() method execution.
            EventQueue.invokeAndWait (runnable);
         } // try
         catch (Exception ex) {
            // Exception on event thread should not happen, continue anyway
            DebugLog.exception("Caught exception while waiting for user input", ex);
            // A failure while waiting is treated as the user declining.
            return false;
         } // catch
      } // else

      // The result will be written by the run() code;
      return result[0];
   } // askOnEventThread(...)

   /** Shows an {@code Erase/Cancel} dialog. */
   public static boolean askOptionDialog ( Component parent, String title, String message, String confirmText, boolean confirmByDefault ) {
      String options[] = {
         confirmText, "Cancel"
      };
      int result = MultiMonitorOptionDialog.showOptionDialog (
            parent,
            message,
            title,
            JOptionPane.DEFAULT_OPTION,
            confirmByDefault ? JOptionPane.ERROR_MESSAGE : JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            confirmByDefault ? options[0] : options[1] );

      // Only the first option, the confirm button, counts as yes; Cancel and closing the dialog
      // both give false.
      return result == 0;
   } // askOptionDialog ( ... )

   /**
    * Builds a folder name based on {@link SoldeRo.Data.Series} and/or {@link DataModel} objects.
    * <br/>If there is only one patient, the folder name is constructed by taking the patient's name and
    * replacing non-alphanumeric characters with an underscore. The name is truncated to 16 characters.
    * <br/>If there is more than one patient, the folder name will be in the following format:
    * <code>&lt;yyyyMMdd&gt;_DCM_&lt;n&gt;P</code>, where <code>n</code> is the number of patients.
    * @param selectedSeries the {@link List} of {@link SoldeRo.Data.Series} or {@link DataModel}
    * objects to export to CD.
    * @return a name for the export folder containing the selected series.
    */
   public static final String buildExportFolderName (List selectedSeries) {
      String folderName;

      // Format a folder label based on patient's name or date.
      DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

      // To determine number of patients in the export, gather list of patient IDs.
      Set patIds = new HashSet();
      // The set keeps one entry per distinct patient ID; a null ID counts as one patient.
      for (Iterator iterator = selectedSeries.iterator(); iterator.hasNext();) {
         Object currentObj = iterator.next();

         String patId = getPatientId(currentObj);
         if (!patIds.contains(patId)) {
            patIds.add(patId);
         } // if (!patIds.contains ( patId ) )
      } // for (Iterator iterator = selectedSeries.iterator(); iterator.hasNext();)

      int numPats = patIds.size();

      // With zero patients, get(0) throws IndexOutOfBoundsException, so selectedSeries must not be
      // empty.
      if (numPats <= 1) {
         // Folder label based on patient name
         String name = getPatientName(selectedSeries.get(0));
         // A null patient name throws a NullPointerException here.
         name = name.trim().toUpperCase();

         // Strip illegal characters
         folderName = name.replaceAll("[^A-Z0-9_]", "_");
         // The replacements run in order: illegal characters become underscores, runs of
         // underscores collapse, then a leading and a trailing underscore are removed. For example
         // " O'Brien, Pat " gives "O_BRIEN_PAT".
         folderName = folderName.replaceAll("__*", "_");
         folderName = folderName.replaceAll("^_", "");
         folderName = folderName.replaceAll("_$", "");

         if (folderName.length() > MAX_LABEL_LENGTH) {
            // Truncation happens after cleanup, so the result may end in an underscore again.
            folderName = folderName.substring(0, MAX_LABEL_LENGTH);
         }
      }
      else {
         // Multiple patients - folder label based on date 
         Date exportDate = new Date();

         String numPatStr;

         // More than 1 patient.
         // Use P as abbreviation for patients.
         // If there are less than 100 patients.
         if (numPats < 100) {
            numPatStr = String.valueOf(numPats);
         }

         // Limit patient count suffix - use M to signify 100 or more patients.
         else { numPatStr = "M"; }

         folderName = dateFormat.format(exportDate) + "_DCM_" + numPatStr + "P";
      }

      return folderName;
   }

   /**
    * @param data got either {@link Series} or {@link DataModel} object.
    * @return PatientID from a {@link DataModel} or {@link Series}  object. If this object is from another
    * class then an {@link IllegalArgumentException} exception will be thrown.
    * @throws IllegalArgumentException another exception will be thrown.
    */
   private static final String getPatientId(Object data) {
      if (data instanceof Series) {
         Series series = (Series) data;
         return series.getPatientId();
      } else if (data instanceof DataModel) {
         DataModel datamodel = (DataModel) data;
         return (String) datamodel.getProperty(DicomAttribute.PatientID);
      } else if (data instanceof DicomSeries) {
         DicomSeries dicomSeries = (DicomSeries) data;
         return dicomSeries.getStorage().patientId;
      }
      // DicomSeries is also accepted even though the message names only two types.
      throw new IllegalArgumentException("Object must be a Series or DataModel.");
   }

   /**
    * @param data got either {@link Series} or {@link DataModel} object.
    * @return PatientName from a {@link DataModel} or {@link Series}  object. If this object is from another
    * class then an {@link IllegalArgumentException} exception will be thrown.
    * @throws IllegalArgumentException another exception will be thrown.
    */
   private static final String getPatientName(Object data) {
      if (data instanceof Series) {
         Series series = (Series) data;
         return series.getPatientName();
      } else if (data instanceof DataModel) {
         DataModel datamodel = (DataModel) data;
         return (String) datamodel.getProperty(DicomAttribute.PatientName);
      } else if (data instanceof DicomSeries) {
         DicomSeries dicomSeries = (DicomSeries) data;
         return dicomSeries.getStorage().patientName;
      }
      throw new IllegalArgumentException("Object must be a Series or DataModel.");
   }

   /**
    * Computes the total size of all SOP instances in a provider.
    *
    * @param provider        The provider that contains the SOP instances.
    * @param sopInstanceUids The unique identifiers of the SOP instances to compute the size of.
    * @return The total size of the SOP instances.
    * @throws DicomSizeException If an error occurs getting the size for an SOP instance.
    */
   private static long totalObjectSize (DicomObjectProvider provider, Set sopInstanceUids) throws DicomSizeException {
      long totalSize = 0;

      for (Iterator it = sopInstanceUids.iterator(); it.hasNext();) {
         String sopInstanceUid = (String) it.next();

         DicomObject dicomObject = provider.getDicomObjectByUid (sopInstanceUid);
         // The IOException and DicomException paths are merged so both are wrapped the same way,
         // with the original kept as the cause.
         Exception exc = null;
         try {
            // Get the size of the dicom object.
            totalSize += JdtUtil.getDicomObjectSizeInBytes (dicomObject, 8193);
         }
         catch (IOException ex) {
            exc = ex;
         }
         catch (DicomException ex) {
            exc = ex;
         }

         if (exc != null) {
            DicomSizeException excToThrow = new DicomSizeException ("Error getting size of dicom object for sop instance uid " + sopInstanceUid);
            excToThrow.initCause (exc);
            throw excToThrow;
         }
      } // for (Iterator it = sopInstanceUids.iterator(); it.hasNext();)

      return totalSize;
   } // totalObjectSize( DicomObjectProvider provider, Set sopInstanceUids )

   public static String insufficientSpaceMessage(long exportSize, long freeSpace) {
      double MEGA = 1000000.0;

      // Sizes are shown in decimal megabytes: 1,500,000 bytes gives "1.5 MB".
      double expMegs = exportSize / MEGA;
      double freMegs = freeSpace / MEGA;

      NumberFormat formatter = new DecimalFormat("#,###.0");

      // The log records raw byte counts, while the returned text uses megabytes.
      DebugLog.warn("Not enough disk space for exporting data. "+
                    "Required space: " + formatter.format(exportSize) +
                    " -- available space: " + formatter.format(freeSpace));

      return "Not enough disk space to export selected series.\n"+
             "Required space: " + formatter.format(expMegs) + " MB\n" +
             "Available space: " + formatter.format(freMegs) + " MB";
   }

   private static long sizeOnDisk(File fileOrDir, long clusterSize) {
      long total = 0;
      if (fileOrDir.isFile()) {
         long fileSize = fileOrDir.length();
         long remainder = 0;
         total = fileSize;
         // A partial cluster is rounded up to a full one: a 5000-byte file with 4096-byte clusters
         // counts as 8192. A cluster size of zero or below uses the plain length.
         if (clusterSize > 0) {
            remainder = fileSize%clusterSize;
            if (remainder > 0) {
               total = ((fileSize/clusterSize)+1)*clusterSize;
            }
         }
      } else {
         File[] children = fileOrDir.listFiles();
         // listFiles returns null for unreadable directories; those count as zero bytes.
         if (children != null) {
            for (int i = 0; i < children.length; i++) {
               total += sizeOnDisk(children[i], clusterSize);
            }
         }
      }
      return total;
   }

   private static long installationSizeOnDisk() {
      final String javaHome = System.getProperty("java.home");

      DebugLog.trace("Determined Java installation directory: " + javaHome);

      // The installation directory is taken to be the parent of java.home.
      final File viewerBaseDir = (new File(javaHome)).getParentFile();

      DebugLog.trace("Determined MelvaVo installation directory: " + viewerBaseDir.getAbsolutePath());

      final long clusterSize = SystemUtilities.getClusterSize(viewerBaseDir.getAbsolutePath());

      DebugLog.trace("Cluster size: " + clusterSize);

      if (viewerBaseDir.isDirectory() && viewerBaseDir.exists()) {
         return sizeOnDisk(viewerBaseDir, clusterSize);
      } else {
         throw new IllegalStateException("Unable to determine MelvaVo installation directory");
      }
   }

   private static boolean isEmptyDirectory(String dirPathStr) {
      final File dir = new File(dirPathStr);
      if(dir.exists()) {
          String[] files = dir.list();
          if(files != null) {
              // A missing or unlistable directory counts as empty.
              return (files.length <= 0);
          }
      }
      return true;
   }

   private static String checkCdMedia(File destination) {
      if (!CDBurningUtilities.hasMedia() || !CDBurningUtilities.isMediaRecordable()) {
         return "There is no writable CD media in drive " + destination;
      } else if (!isEmptyDirectory(destination.getAbsolutePath())) {
         return "The disc in drive " + destination + " already has data on it.\n" +
                "MelvaVo does not support burning multi-session CDs.";
      } else {
         // An empty string means the media is ready; waitForBlankCd loops until it sees this.
         return "";
      }
   }


   public static final boolean burnCd(
         final Component parent, final File outputDir) {
      Runnable runnableBurn = new Runnable() {
         public final void run() {
            ExportUtilities.burnDirectoryToCd (parent, outputDir);
         } // run()
      }; // Runnable runnableBurn = new Runnable()

      // invokeAndWait cannot be called on the event thread, so the burn runs directly there.
      if ( SwingUtilities.isEventDispatchThread() ) {
         try {
            //event thread already, just run
            runnableBurn.run();
         } // try
         catch (CancellationException e) {
            // A CancellationException means the user declined to insert a CD, so false is returned
            // without logging.
            return false;
         } // catch
      } // if ( SwingUtilities.isEventDispatchThread() )
      else {
         try {
            // Try to immediately get results
            SwingUtilities.invokeAndWait (runnableBurn);
         } // try
         catch ( InterruptedException e ) {
            //exception on event thread should be impossible, continue anyway
            DebugLog.exception("Unexpected interrupted exception", e);
            return false;
         } // catch
         catch ( InvocationTargetException e ) {
            // Off the event thread, the cancellation arrives wrapped in InvocationTargetException.
            if ( e.getTargetException() instanceof CancellationException ) {
               return false;
            } // if ( e.getTargetException() instanceof CancellationException )
            else {
               DebugLog.exception("Unexpected InvocationTargetException", e);
               return false; 
            } // else
         } // catch ( InvocationTargetException e )
      } // else

      return true;
   } // burnCd(...)

   private static final void waitForBlankCd (Component parent, File outputDir) {
      File destination = outputDir;
      String cdMediaStatus = checkCdMedia(destination);

      // Wait until CD is in drive and blank
      while(!StringCheck.isStringBlank (cdMediaStatus)) {
         if ( ! askOptionDialog (
                 parent, "Problem with CD", cdMediaStatus + "\n\n" +
                 "Please insert a blank, recordable CD into the drive.",
                 "Retry", false)) {
            // Cancelling escapes through an unchecked exception, which burnCd catches and turns
            // into a false result.
            throw new CancellationException();
         } // if ( ! askOptionDialog

         destination = outputDir;
         cdMediaStatus = checkCdMedia(destination);
      } // while ( ! isBlankCdInDrive )
   } // waitForBlankCd( ... )

   public static void burnDirectoryToCd(Component parent, File outputDir) {
      // Waits until a blank CD is in the drive; throws CancellationException if the user cancels.
      waitForBlankCd (parent, outputDir);

   } // burnDirectoryToCd(File outputDir)
}
