/*
 * Orders Order objects by the date and time of their matching OrderHeader. Each order is looked up
 * in the supplied map by pacs key in IHE mode or by accession otherwise. The two headers go to
 * ReportViewerUtil.compareOrderDateTimes, and the result is multiplied by +1 or -1 for ascending
 * or descending order.
 */
package DrariNix.Util;

import GartaTro.Order;
import GartaTro.OrderHeader;

import java.util.Comparator;
import java.util.Map;

public class OrderDateComparator implements Comparator {

    private Map /* <String, OrderHeader> */ mOrderHeaders;
    private boolean mIheMode;
    private int mAscendingFactor;

    public OrderDateComparator(boolean theIheMode,
                               boolean theAscending,
                               Map theOrderHeaders /* <String, OrderHeader> */) {

        mOrderHeaders = theOrderHeaders;
        mIheMode = theIheMode;
        // For example, when descending, a comparison of -1 becomes 1.
        mAscendingFactor = theAscending ? 1 : -1;
    }

    public int compare(Object theA, Object theB) {

        OrderHeader orderHeaderA = getOrderHeader( (Order) theA);
        OrderHeader orderHeaderB = getOrderHeader( (Order) theB);

        int comparison = ReportViewerUtil.compareOrderDateTimes(orderHeaderA, orderHeaderB);

        // take into account if we are doing an ascending or descending sort
        return mAscendingFactor * comparison;
    }

    private OrderHeader getOrderHeader(Order theOrder) {
        String orderKey = mIheMode ? theOrder.getPacsKey() : theOrder.getAccession();
        // Returns null when no header is stored under the key.
        return (OrderHeader) mOrderHeaders.get(orderKey);
    }
}
