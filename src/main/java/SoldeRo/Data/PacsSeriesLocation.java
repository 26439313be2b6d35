/*
 * Pairs a series UID and its instance availability with a PACS host name, refusing hosts that
 * StringCheck reports empty.
 */
package SoldeRo.Data;

import DataModels.SearchFramework.SeriesLocation;

import StringUtilities.StringCheck;

  public class PacsSeriesLocation
    extends SeriesLocation
  {
      private final String mHost;

      public PacsSeriesLocation(String seriesUid, String host, InstanceAvailability instanceAvailability)
      {
          super(seriesUid, instanceAvailability);

          mHost = host;

          // Throwing here means no instance with an empty host reaches the caller.
          if (StringCheck.isStringEmpty(host))
              throw new IllegalArgumentException("Host name must not be empty");
      }

      public String getHost() { return mHost; }

      public String toString()
      {
          return "PacsSeriesLocation for " + getSeriesUid() + ": " + mHost;
      }
  }
