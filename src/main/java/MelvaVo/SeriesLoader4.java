package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

import SolneRix.DicomSeriesHeader;

import com.syrobex.tools.lib.concurrent.Callable;

import java.util.Set;

/**
 * Loader contract; every step can fail with ExportFailedException.
 */
public interface SeriesLoader4 {
    public abstract void loadSeries(DicomSeriesHeader dicomseriesheader, ProgressMeter progressmeter) throws ExportFailedException;

    public abstract void loadSeriesSet(Set set, DicomSeriesHeader dicomseriesheader, DicomSeries dicomseries, ProgressMeter progressmeter) throws ExportFailedException;

    public abstract void loadImage(DicomSeries dicomseries, DicomSeriesHeader dicomseriesheader, ProgressMeter progressmeter) throws ExportFailedException;

    public abstract Object getResult() throws ExportFailedException;

    public abstract Callable createTask();

    /**
     * Timeout value in a unit chosen by the implementation; it can also be refused with an
     * exception.
     */
    public abstract void setTimeout(long l) throws ExportFailedException;

    public abstract boolean isCancelled();
}
