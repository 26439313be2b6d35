/*
 * Defines one shared series location named Internal, exposed as INTERNAL; the private constructor
 * stops other code from creating further instances.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

public final class InternalSeriesLocation extends SeriesLocation {
    
    private InternalSeriesLocation(final String name) {
        super(name);
    }
    
    public static final SeriesLocation INTERNAL;
    
    static {
        INTERNAL = new InternalSeriesLocation("Internal");
    }
}
