/*
 * Launches an external viewer on a series. buildCommand first exports the series' DICOM files to a
 * new temporary directory, then builds the command line from the configured path. onExit scans
 * that directory for the files the viewer produced and uploads them. The export directory is
 * shared state, so onExit depends on buildCommand having run first.
 */
package MelvaVo;

import GuiUtilities.Worker.WorkerController;

import SolneRix.DicomSeriesHeader;

import StringUtilities.SplitQuoted;

import com.archimed.dicom.DicomException;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public final class OrthoViewExporter extends AsyncCommandRunner {

  private final ApplicationPathPreference pathPreference;
  /**
   * Set by each export and read by buildCommand and onExit; it stays null until the first export.
   */
  private File outputDirectory;

  public OrthoViewExporter(ApplicationPathPreference pathPreference, ViewerWindow viewerWindow) {
    super(viewerWindow);
    this.pathPreference = pathPreference;
  }

  public ImageIcon getIcon() {
    return IconLoader.load("orthoview.png");
  }

  public JMenuItem createMenuItem() {
    ToolMenuItem menuItem = new ToolMenuItem("LAUNCH-EXTERNAL-VIEWER", "Launch OrthoView", getIcon(), KeyEvent.VK_UNDEFINED, this);
    menuItem.setEnabled(false);
    return menuItem;
  }

  /**
   * Requires both a valid configured path and a series for which VtkSourceDataset reports no
   * unsupported reason.
   */
  public boolean isApplicable(SeriesView seriesView) {
    return shouldHideButton() && VtkSourceDataset.getUnsupportedReason(seriesView.getSeriesData(), null) == null;
  }

  public boolean shouldHideButton() {
    return pathPreference.isPathValid();
  }

  public String getLaunchName() {
    return "OrthoView";
  }

  /**
   * Fetches the full series header through the session before writing, and each call creates a new
   * temporary directory keyed by the series uid.
   */
  private void exportDicomSeries(DatasetSeries data) throws DicomException, IOException {
    String seriesUid = data.getSeriesHeader().getSeriesInstanceUid();
    DicomSeries datasetSeries = data.datasetSeries;
    DicomSeriesHeader fullSeriesHeader = PresentationStateLoader.getSeriesHeader(window.session, datasetSeries);
    outputDirectory = TempDirectoryManager.createTempDirectory("OrthoView", seriesUid);
    DicomFileWriter.write(datasetSeries, fullSeriesHeader, outputDirectory);
  }

  public String[] buildCommand(DatasetSeries data) throws IOException {
    try {
      showStatus("Exporting DICOM");
      exportDicomSeries(data);
    }
    catch (IOException e) {
      IOException exception = new IOException("Failed to retrieve full DICOM header");
      exception.setStackTrace(e.getStackTrace());
      throw exception;
    }
    catch (DicomException e) {
      IOException exception = new IOException("Failed to write DICOM files");
      exception.setStackTrace(e.getStackTrace());
      throw exception;
    }

    SplitQuoted splitQuoted = new SplitQuoted('"');
    // The configured path is split into the leading command parts, and the one-shot flag,
    // user-name flag, user name and canonical export path are appended after them in that order.
    List parts = splitQuoted.split(pathPreference.getPath());
    parts.add("-ONESHOT");
    parts.add("-USERNAME");
    parts.add(((BasePreference)pathPreference).session.username);
    parts.add(outputDirectory.getCanonicalPath());
    showStatus("Launching " + getLaunchName());
    return (String[])parts.toArray(new String[parts.size()]);
  }

  public void onExit(int returnCode) {
    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        boolean accept = false;
        // Lower-casing first makes the extension match case-insensitive, so a name such as
        // "RESULT.OVD" is accepted.
        String extension = name.toLowerCase();
        if (extension.endsWith(".ovd") || extension.endsWith(".ovsr")
            || extension.endsWith(".ovar")) {
          accept = true;
        }
        return accept;
      }
    };

    // An upload starts only when at least one matching file exists; the return code is not
    // consulted.
    File[] files = outputDirectory.listFiles(filter);
    if (files.length > 0) {
      startWorker(files);
    }
  }

  private void startWorker(File[] files) {
    ViewerSession session = ((BasePreference)pathPreference).session;
    DicomUploader uploader = SelvaZaTasks.forFiles(session.serverUrl,
                                                       session.username,
                                                       session.sessionId,
                                                       files);
    WorkerController worker = PacsSendWorker.send(window, uploader);
    worker.start();
  }
}
