/*
 * Sorts DicomSeries by study using ItemDateComparator, then by series number, series date and
 * finally series instance UID. Each later key is used only when all earlier ones tie. At the
 * number and date steps, a series that has the value sorts before one that lacks it.
 */
package MelvaVo;

import java.util.Comparator;
import java.util.Date;

public final class ImageOrderComparator implements Comparator {
   public static final Comparator INSTANCE = new ImageOrderComparator();

   private ImageOrderComparator() {
      super();
   }

   public final int compare(Object first, Object second) {
      if (first == second) {
         return 0;
      } else {
         DicomSeries series = (DicomSeries)first;
         DicomSeries otherSeries = (DicomSeries)second;
         int result;
         if ((result = ItemDateComparator.INSTANCE.compare(series.study, otherSeries.study)) == 0) {
            // Series numbers are compared only when both headers have element 428. When neither
            // has it, the comparison falls through to the date.
            boolean hasNumber = series.header.hasElement(428);
            boolean otherHasNumber = otherSeries.header.hasElement(428);
            if (hasNumber && otherHasNumber) {
               // The sign of the difference gives the order. For example, numbers 3 and 7 give -4,
               // so series 3 comes first.
               result = series.seriesNumber - otherSeries.seriesNumber;
            } else {
               if (hasNumber) {
                  return -1;
               }

               if (otherHasNumber) {
                  return 1;
               }
            }
         }

         if (result == 0) {
            Date date = series.seriesDate;
            Date otherDate = otherSeries.seriesDate;
            if (date != null && otherDate != null) {
               result = date.compareTo(otherDate);
            } else {
               if (date != null) {
                  return -1;
               }

               if (otherDate != null) {
                  return 1;
               }
            }
         }

         if (result == 0) {
            result = series.seriesInstanceUid.compareTo(otherSeries.seriesInstanceUid);
         }

         return result;
      }
   }
}
