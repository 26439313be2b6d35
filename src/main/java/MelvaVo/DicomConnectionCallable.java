/*
 * Cancellable task whose call builds a SeriesLocationEntry from the stored connection parameters
 * and data model; cancelling has no effect.
 */
package MelvaVo;

import DataModels.DataModel;

import ZentaLia.Services.DicomConnectionParameters;

import com.syrobex.tools.lib.concurrent.CancellableCallable;

public final class DicomConnectionCallable implements CancellableCallable {
    private DicomConnectionParameters connectionParameters;
    private DataModel dataModel;

    public DicomConnectionCallable(DicomConnectionParameters connectionParameters, DataModel dataModel) {
        this.connectionParameters = connectionParameters;
        this.dataModel = dataModel;
    }

    public final Object call() throws Exception {
        return new SeriesLocationEntry(this.connectionParameters, this.dataModel);
    }

    /**
     * Does nothing, so cancel does not interrupt a call that is already running.
     */
    public final void cancel() {
    }
}
