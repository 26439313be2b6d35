/*
 * Wraps a report viewer data object for display. Its constructor first moves the patient birth
 * date and each order header's dates into the current time zone. It then narrows the order headers
 * with the caller's predicate and keeps only orders whose exam id matches a surviving header. Both
 * narrowed lists are installed back on the shared report viewer object, so getReportData callers
 * see the filtered data. The exam id is the pacs key when isIheMode is set and the accession
 * otherwise. It keys two insertion-ordered maps that are built once and never rebuilt.
 */
package DrariNix.Gui;

import DateUtilities.DateUtilities;

import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.OrderHeaderList;
import GartaTro.OrderList;
import GartaTro.Patient;
import GartaTro.ReportViewerHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class ReportViewerModel
{
	private final Map mOrderMap;
	private final Map mOrderHeaderMap;
	private final GartaTro.ReportViewer mReportData;
	private final Predicate mOrderHeaderFilter;
	private final boolean mIheMode;

	public ReportViewerModel(GartaTro.ReportViewer reportViewer, Predicate orderHeaderFilter)
	{
		mReportData = reportViewer;
		mOrderHeaderFilter = orderHeaderFilter;
		// Read before any filtering or map building, because every getExamId call made from here
		// on depends on this flag.
		mIheMode = mReportData.getReportViewerHeader().isIheMode();
		// Runs on the unfiltered header list, so headers the predicate later drops are still
		// converted in place.
		changeToCurrentTimezone();
		filterOrderHeaders();
		// Built after filterOrderHeaders, so its keys are only exam ids of kept headers. Headers
		// sharing an exam id overwrite one another: two headers with accession "A1" leave just the
		// second.
		mOrderHeaderMap = createOrderHeaderMap(mReportData.getReportViewerHeader().getOrderHeaderList().getOrderHeaderList());
		// note: filter orders must occur after filter order headers, assumes order headers have been filtered
		filterOrders(mOrderHeaderMap.keySet());
		// Reads the filtered order list that filterOrders has just installed, so the map holds at
		// most one order per kept exam id.
		mOrderMap = createOrderMap(mReportData.getOrderList().getOrderList());
	}

	public boolean isIheMode()
	{
		return mIheMode;
	}

	public GartaTro.ReportViewer getReportData()
	{
		return mReportData;
	}

	public Map getOrderMap()
	{
		return mOrderMap;
	}

	public Map getOrderHeaderMap()
	{
		return mOrderHeaderMap;
	}

	/**
	 * Finds the OrderHeader object whose accession matches the provided
	 * accession, ignoring case
	 * 
	 * @param accession the accession to look for
	 * @return A OrderHeader object with a matching accession, null if no
	 * matching OrderHeader was found
	 */
	OrderHeader findBestMatchingOrderHeader(String accession)
	{
		// Scans in map insertion order and returns the first match. The match is always on
		// accession, even in IHE mode where the map keys are pacs keys. A null argument never
		// matches, since equalsIgnoreCase returns false for null, so the result is null.
		for (Iterator iter = mOrderHeaderMap.values().iterator(); iter.hasNext();)
		{
			OrderHeader orderHeader = (OrderHeader) iter.next();
			if (orderHeader.getAccession().equalsIgnoreCase(accession))
			{
				return orderHeader;
			}
		}
		return null;
	}

	private void changeToCurrentTimezone()
	{
		Patient patient = getReportData().getReportViewerHeader().getPatient();
		// Each date is replaced by its converted value rather than adjusted in place.
		patient.setBirthDate(DateUtilities.changeToCurrentTimeZone(patient.getBirthDate()));

		for (Iterator headerIter = getReportData().getReportViewerHeader().getOrderHeaderList().getOrderHeaderList().iterator(); headerIter.hasNext();)
		{
			OrderHeader header = (OrderHeader) headerIter.next();
			header.setStudyDate(DateUtilities.changeToCurrentTimeZone(header.getStudyDate()));
			header.setStudyDateTime(DateUtilities.changeToCurrentTimeZone(header.getStudyDateTime()));
			header.setDictatedStudyDate(DateUtilities.changeToCurrentTimeZone(header.getDictatedStudyDate()));
		}
	}

	/**
	 * Remove any orders that do not match the filter exam ids
	 * 
	 * @param examIds the exam ids to whom order must have matching order headers
	 */
	private void filterOrders(Set examIds)
	{
		final OrderList orderList = getReportData().getOrderList();
		final List filteredList = new ArrayList();
		for (Iterator orderIter = orderList.getOrderList().iterator(); orderIter.hasNext();)
		{
			Order order = (Order) orderIter.next();
			// Membership is tested against the header map's key set, so orders are matched by the
			// same exam id rule as headers.
			if (examIds.contains(getExamId(order)))
			{
				filteredList.add(order);
			}
		}

		// The count is derived from the list and the setter refuses changes, so getNumberOfOrders
		// cannot disagree with getOrderList.
		OrderList filteredOrderList = new OrderList()
		{

			public int getNumberOfOrders()
			{
				return filteredList.size();
			}

			public void setNumberOfOrders(int numberOfOrders)
			{
				throw new UnsupportedOperationException();
			}

			public List getOrderList()
			{
				return filteredList;
			}

		};
		// Replaces the list on the shared report viewer object, so the unfiltered orders are no
		// longer reachable through it.
		getReportData().setOrderList(filteredOrderList);
	}

	private Map createOrderMap(List orders)
	{
		Map orderMap = new LinkedHashMap();
		for (int i = 0; i < orders.size(); i++)
		{
			Order order = (Order) orders.get(i);
			// Null entries are skipped. A duplicate exam id keeps the last order seen.
			if (order != null)
			{
				orderMap.put(getExamId(order), order);
			}
		}
		return orderMap;
	}

	private Map createOrderHeaderMap(List orderHeaders)
	{
		Map orderHeaderMap = new LinkedHashMap();
		for (int i = 0; i < orderHeaders.size(); i++)
		{
			OrderHeader header = (OrderHeader) orderHeaders.get(i);
			if (header != null)
			{
				orderHeaderMap.put(getExamId(header), header);
			}
		}
		return orderHeaderMap;
	}

	private String getExamId(Order order)
	{
		return mIheMode ? order.getPacsKey() : order.getAccession();
	}

	private String getExamId(OrderHeader header)
	{
		return mIheMode ? header.getPacsKey() : header.getAccession();
	}

	private void filterOrderHeaders()
	{
		final ReportViewerHeader reportViewerHeader = getReportData().getReportViewerHeader();
		final OrderHeaderList originalOrderHeaderList = reportViewerHeader.getOrderHeaderList();

		// Copies the list first so that CollectionUtils.filter, which removes elements whose
		// predicate evaluation is false, does not alter the original header list.
		final ArrayList filteredList = new ArrayList(originalOrderHeaderList.getOrderHeaderList());
		CollectionUtils.filter(filteredList, mOrderHeaderFilter);

		// The replacement forwards the study date label to the original list and rejects setters,
		// keeping count and label consistent with the filtered data.
		reportViewerHeader.setOrderHeaderList(new OrderHeaderList()
		{
			public int getNumberOfOrderHeaders()
			{
				return filteredList.size();
			}

			public void setNumberOfOrderHeaders(int numberOfOrderHeaders)
			{
				throw new UnsupportedOperationException();
			}

			public List getOrderHeaderList()
			{
				return filteredList;
			}

			public String getStudyDateLabel()
			{
				return originalOrderHeaderList.getStudyDateLabel();
			}

			public void setStudyDateLabel(String studyDateLabel)
			{
				throw new UnsupportedOperationException();
			}

		});
	}

}
