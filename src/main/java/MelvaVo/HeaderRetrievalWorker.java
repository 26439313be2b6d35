/*
 * Fetches a DICOM header in the background with SwingWorker: construct calls the request's load,
 * then finished shows the error text if the request's loading flag is still set, else its header
 * dump, and re-enables refresh. failed shows a message naming the series description and logs the
 * exception.
 */
package MelvaVo;

import GuiUtilities.Util.SwingWorker;

import LandeNor.DebugManager;

public final class HeaderRetrievalWorker extends SwingWorker
{
    private HeaderInfoDialog header;
    private HeaderRetrievalRequest series;
    
    public HeaderRetrievalWorker(final HeaderInfoDialog header, final HeaderRetrievalRequest series) {
        this.header = header;
        this.series = series;
    }
    
    public final Object construct() {
        this.series.load();
        return null;
    }
    
    public final void finished() {
        if (this.series.loading) {
            this.header.showErrorText("The DICOM header could not be retrieved.");
        }
        else {
            this.header.showText(this.series.headerDump);
        }
        this.header.setRefreshEnabled(true);
    }
    
    public final void failed(final Exception ex) {
        final String string = "The DICOM header could not be retrieved for series: " + this.series.series.seriesDescription;
        this.header.showText(string);
        DebugManager.getDefault().printException(string, ex);
    }
}
