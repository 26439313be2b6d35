package MelvaVo;

import DrariNix.RisDataClient.RisDataClient;

import SolneRix.SeriesHeader;

import com.syrobex.tools.lib.concurrent.Callable;

/**
 * Reads the RIS orders and reports of the patient of a series from the report viewer servlet of
 * the session; the result is the report data (GartaTro ReportViewerRoot).
 */
public final class ReportDataCallable implements Callable {

	private final ViewerSession context;
	private final SeriesHeader header;

	public ReportDataCallable(ViewerSession context, SeriesHeader header) {
		this.context = context;
		this.header = header;
	}

	public final Object call() throws Exception {
		// The URL depends only on the patient ID, so all series of one patient give the same data.
		String url = context.buildReportViewerUrl(header.getPatientId()).toString();
		return new RisDataClient(url, DebugLog.getDebug()).getReportData();
	}
}
