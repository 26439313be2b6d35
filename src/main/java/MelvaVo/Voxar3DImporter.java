/*
 * A bridge to an external Voxar 3D viewer: it serves the DICOM objects the viewer requests and
 * forwards load, clear and stop commands to it. Every command is queued as a BlockingTask for the
 * single VoxarProxyWorker thread, which holds the proxy. The calling thread waits until the task
 * signals, then rethrows any failure the task recorded. One shared instance is created on the
 * first getInstance call.
 */
package MelvaVo;

import DataStructures.WorkQueue;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.archimed.dicom.DicomObject;
import com.syrobex.integration.voxar.VoxarEvents;
import com.syrobex.integration.voxar.VoxarImporter;
import com.syrobex.integration.voxar.VoxarProxy;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public final class Voxar3DImporter implements VoxarImporter, VoxarEvents {
  /**
   * Created by the first getInstance call, which also starts its worker.
   */
  private static Voxar3DImporter instance = null;

  private final WorkQueue workQueue;

  private VoxarProxyWorker worker;

  private Voxar3DImporter()
  {
    this.workQueue = new WorkQueue();
    this.worker = new VoxarProxyWorker(this, this, this.workQueue);
    this.worker.start();
  }

  public static Voxar3DImporter getInstance(String commandLine) {
    if (instance == null) {
      instance = new Voxar3DImporter();
    }
    // The command line is replaced on every call, including calls that reuse an existing instance.
    instance.worker.setCommandLine(commandLine);
    return instance;
  }

  private void stopVoxar() throws Throwable {
    runOnVoxar(new BlockingTask() {
      public final void execute(VoxarProxy proxy) throws Throwable {
        proxy.stop();
      }
    });
  }

  public void loadImages(final List fileNames) throws Throwable {
    runOnVoxar(new BlockingTask() {
      // Kept in a field of the task so that the worker thread reads the list when the task runs.
      private List files = fileNames;

      public final void execute(VoxarProxy proxy)
        throws Throwable
      {
        String[] fileList = (String[])this.files.toArray(new String[this.files.size()]);
        DebugLog.trace("Voxar3DWork.LoadImages.performWork(): calling VoxarProxy.loadImages()");
        proxy.loadImages(fileList);
      }
    });
  }

  private void clearContent() throws Throwable {
    runOnVoxar(new BlockingTask() {
      public final void execute(VoxarProxy proxy) throws Throwable {
        DebugLog.trace("Clearing contents of Voxar3D window");
        proxy.clearContent(false);
      }
    });
  }

  private void runOnVoxar(BlockingTask task)
    throws Throwable
  {
    // The caller blocks until the worker signals, and a failure recorded on the worker is rethrown
    // here on the caller's thread.
    this.workQueue.addWork(task);
    task.awaitSignal();
    if (task.failure != null) throw task.failure;
  }

  private static Set getCurrentSeriesSet()
  {
    return ViewerRegistry.getInstance().collectNames();
  }

  private byte[] createDicomObject(String sopUid, int dicomObjectMode) {
    byte[] result = null;
    try {
      Set seriesSet = getCurrentSeriesSet();
      // A null builder means no series in the current set has that SOP instance UID.
      DicomObjectBuilder builder = DicomObjectBuilder.createFromCollection(seriesSet, sopUid);
      if (builder == null) {
        DebugLog.error("Requested image (" + sopUid + ") not found in current series set");
      } else {
        DicomObject dicomObject = builder.build(null, dicomObjectMode);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        dicomObject.write(outputStream, true);
        result = outputStream.toByteArray();
      }
    } catch (Exception e) {
      DebugLog.exception("Failed to create DicomObject for SOP instance UID " + sopUid, e);
    }
    return result;
  }

  public byte[] getImageWithPixelData(String sopInstanceUid)
    throws Exception
  {
    // Mode 2 serves the request with pixel data; mode 1 serves the one without.
    return createDicomObject(sopInstanceUid, 2);
  }

  public byte[] getImageWithoutPixelData(String sopInstanceUid)
    throws Exception
  {
    return createDicomObject(sopInstanceUid, 1);
  }

  public String getImageFileName(String sopInstanceUid)
  {
    DebugLog.error("Voxar3D called getImageFileName() unexpectedly for SOP instance UID = " + sopInstanceUid);
    // Always null: images are served only as bytes, by the two methods above.
    return null;
  }

  public boolean onWarning(long errorCode, String description)
  {
    DebugLog.error("Voxar3D sent warning (" + errorCode + "): " + description);
    // True only when the user confirms with OK; cancelling or closing the dialog returns false.
    return JOptionPane.OK_OPTION == MultiMonitorOptionDialog.showConfirmDialog(null, description, "Voxar 3D Warning", JOptionPane.OK_CANCEL_OPTION);
  }

  public void onCapture(byte[] file, boolean isSelectionStateFile)
  {
    String errorMessage = "Voxar3D sent capture file (size = " + file.length + ", isSelectionStateFile = " + isSelectionStateFile + ") -- ignoring.";
    // The capture is never stored: the user is warned and the event is logged.
    MultiMonitorOptionDialog.showMessageDialog(null, errorMessage, "Ignoring Capture File", JOptionPane.WARNING_MESSAGE);
    DebugLog.error(errorMessage);
  }

  public void onExiting(int errorLevel)
  {
    DebugLog.trace("Voxar3D is exiting with exit code = " + errorLevel);
  }
}
