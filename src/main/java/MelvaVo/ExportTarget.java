/*
 * Declares a contract for loading a series, a set of series or a single image while reporting to a
 * progress meter, then handing back a result, a Callable task, a timeout setting and a
 * cancellation flag.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

import SolneRix.DicomSeriesHeader;

import com.syrobex.tools.lib.concurrent.Callable;

import java.util.Set;

/**
 * Loader contract; every step can fail with DicomSizeException.
 */
public interface ExportTarget {
    public abstract void loadSeries(DicomSeriesHeader dicomseriesheader, ProgressMeter progressmeter) throws DicomSizeException;

    public abstract void loadSeriesSet(Set set, DicomSeriesHeader dicomseriesheader, DicomSeries dicomseries, ProgressMeter progressmeter) throws DicomSizeException;

    public abstract void loadImage(DicomSeries dicomseries, DicomSeriesHeader dicomseriesheader, ProgressMeter progressmeter) throws DicomSizeException;

    public abstract Object getResult() throws DicomSizeException;

    /**
     * Unlike the loading, result and timeout methods, createTask and isCancelled declare no
     * checked exception.
     */
    public abstract Callable createTask();

    public abstract void setTimeout(long l) throws DicomSizeException;

    public abstract boolean isCancelled();
}
