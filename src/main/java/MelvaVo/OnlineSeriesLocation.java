/*
 * A PACS series location fixed to the ONLINE kind that also carries an integer index, readable
 * both as a public field and through getIndex.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import SoldeRo.Data.PacsSeriesLocation;

public final class OnlineSeriesLocation extends PacsSeriesLocation
{
    public int index;
    
    public OnlineSeriesLocation(final String s, final String s2, final int index) {
        super(s, s2, SeriesLocation.ONLINE);
        this.index = index;
    }
    
    public final int getIndex() {
        return this.index;
    }
    
    /**
     * Keeps the series UID and host of the given location and attaches the supplied index.
     */
    private static OnlineSeriesLocation fromLocation(final PacsSeriesLocation pacsSeriesLocation, final int n) {
        return new OnlineSeriesLocation(pacsSeriesLocation.getSeriesUid(), pacsSeriesLocation.getHost(), n);
    }
}
