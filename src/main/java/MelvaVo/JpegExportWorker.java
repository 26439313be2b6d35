/*
 * Runs an image export through the loader's reload call while a progress window is shown, then
 * closes the window and reports either an error dialog or a status-bar count. The failed flag, set
 * in construct when reload throws, is what finished reads to choose between the two. The progress
 * timer is stopped in construct whether or not reload succeeds.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.SwingWorker;

import javax.swing.JOptionPane;

public class JpegExportWorker extends SwingWorker {
    private BaseViewerFrame parent;
    public SeriesImageLoader exporter;
    private ExportProgressWindow progressDialog;
    public boolean failed;
    
    public JpegExportWorker(BaseViewerFrame parent, SeriesImageLoader exporter) {
        this.parent = parent;
        this.exporter = exporter;
        this.progressDialog = new ExportProgressWindow(parent, exporter);
        GuiUtilities.centerWindowOnParent(parent, progressDialog);
        this.failed = false;
    }
    
    public Object construct() {
        progressDialog.show();
        try {
            exporter.reload();
            return null;
        }
        catch (Exception e) {
            // The exception is logged and swallowed, and construct still returns null, so only the
            // failed flag records the error.
            DebugLog.exception("Error exporting jpeg images: " + e, e); 
            failed = true;
            return null;
        }
        finally { 
            // Runs on both success and failure, so the timer is stopped in either case.
            progressDialog.stopTimer();
        }
    }
    
    public void finished() {
        progressDialog.dispose();
        
        if (failed) {
            MultiMonitorOptionDialog.showConfirmDialog(
                parent, 
                "There was an error exporting the images.\n\n" + 
                "Please make sure that the folder you are trying to save to\n" + 
                "has enough space and that you have write privileges on the folder.", 
                "Export JPEG Images", 
                JOptionPane.DEFAULT_OPTION, 
                JOptionPane.ERROR_MESSAGE);
            
            // After a failure no status line is shown, even if some images were loaded.
            return;
        }
        
        // A count of zero leaves the status bar unchanged.
        if (exporter.loadedCount > 0) { 
            // Pluralised only when the count is not one: 1 gives "Exported 1 image to ...", and 3
            // gives "Exported 3 images to ...".
            String statusString = "Exported " + exporter.loadedCount + " image" + (exporter.loadedCount != 1 ? "s" : "") +
            " to " + exporter.directory + "."; 

            parent.bottomPanel.setStatus(statusString); 
        }
    }
    
    public final SeriesImageLoader getExporter() {
        return exporter;
    }
    
    public final boolean hasFailed() {
        return failed;
    }
}
