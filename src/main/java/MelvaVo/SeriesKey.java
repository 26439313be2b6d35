/*
 * Immutable pair of a series UID and a number, with equality and hashing on both. DEFAULT_KEY is
 * built once, when the class loads, from the series that DefaultSearchConfig.getInstance() returns
 * and its current index.
 */
package MelvaVo;

public final class SeriesKey {
   public final String seriesUid;
   public final int number;
   public static final SeriesKey DEFAULT_KEY;

   public SeriesKey(String seriesUid, int number) {
      super();
      this.seriesUid = seriesUid;
      this.number = number;
   }

   public SeriesKey(DatasetSeries series) {
      this(series.getSeriesHeader().getSeriesInstanceUid(), series.getCurrentIndex());
   }

   public final String toString() {
      return new StringBuffer().append(this.seriesUid).append(":").append(this.number).toString();
   }

   public final String getSeriesUid() {
      return this.seriesUid;
   }

   public final int getNumber() {
      return this.number;
   }

   public final boolean equals(Object other) {
      if (!(other instanceof SeriesKey)) {
         return false;
      } else {
         SeriesKey key = (SeriesKey)other;
         return !this.seriesUid.equals(key.seriesUid) ? false : this.number == key.number;
      }
   }

   public final int hashCode() {
      byte seed = 17;
      // The hash starts at 17*37=629 plus the UID hash, then is multiplied by 37 and the number is
      // added. Overflow wraps in int arithmetic.
      int hash = seed * 37 + this.seriesUid.hashCode();
      hash = hash * 37 + this.number;
      return hash;
   }

   static {
      DEFAULT_KEY = new SeriesKey(DefaultSearchConfig.getInstance());
   }
}
