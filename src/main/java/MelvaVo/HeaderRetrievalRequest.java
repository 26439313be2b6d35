/*
 * Fetches the DICOM objects for one image of a series through PresentationStateLoader and keeps a
 * text dump of the first object's VRs for display. Callers construct it, call load, then read
 * getHeaderDump and isLoading; the public fields expose the same state directly.
 */
package MelvaVo;

import com.archimed.dicom.DicomObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * This class is used to hold text of the DICOM header and to provide 
 * a way to load it.
 */
public final class HeaderRetrievalRequest 
{
	public final DicomSeries series;
	private final String imageId;		// image to read the header from
	private final ViewerSession session;
	public boolean loading;
	public String headerDump;
	
	public HeaderRetrievalRequest(ViewerSession source, DicomSeries series, String imageId)
	{
		this.session = source;
		this.series = series;
		this.imageId = imageId;
		this.headerDump = null;
		this.loading = false;
	}
	
	public final DicomSeries getSeries()
	{
		return this.series;
	}
	
	public final String getHeaderDump()
	{
		return this.headerDump;
	}
	
	public final boolean isLoading()
	{
		return this.loading;
	}
	
	/**
	 * Clears the previous dump and raises the loading flag first. The flag drops back to false
	 * only after a dump succeeds; with a null or empty list, a null first entry, or any exception,
	 * headerDump stays null and loading stays true.
	 */
	public final void load()
	{
		this.headerDump = null;
		this.loading = true;

		try
		{
			List list = PresentationStateLoader.getDicomObjects(this.session, this.series, this.imageId);
			if (list != null && list.size() > 0 && list.get(0) != null)
			{
				DicomObject dobj = (DicomObject)list.get(0);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				dobj.dumpVRs(out);
				// The dump bytes are decoded with the platform default charset.
				this.headerDump = new String(out.toByteArray());
				this.loading = false;
			}
			else
			{
				DebugLog.error("Got null or empty DICOM object list for series " + series.seriesInstanceUid + " image " + imageId);
			}
		}
		catch(Exception ex)
		{
			DebugLog.exception("Error retrieving DICOM Header dump: " + ex.getMessage(), ex);
		}
		
	}
}
