/*
 * Wraps a composite listener so that each partial result, a SeriesLocation, is tagged with the
 * owning ImageSeriesLoader's image locator before it is forwarded with its extra argument
 * unchanged.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListenerWrapper;

public final class SeriesLocationListener
    extends CompositeCallListenerWrapper
{

    public SeriesLocationListener( ImageSeriesLoader searchhandler, CompositeCallListener compositecalllistener )
    {
        super( compositecalllistener );
        owner = searchhandler;
    }

    public final void handlePartialSuccess( Object result, Object extra )
    {

        // The cast requires every partial result to be a SeriesLocation; that object is changed in
        // place rather than copied.
        SeriesLocation seriesLocation = (SeriesLocation) result;
        seriesLocation.setReferencedImageLocator(
                ImageSeriesLoader.locatorFor( owner));
        mWrappedCallListener.handlePartialSuccess( seriesLocation, extra );

    }

    private final ImageSeriesLoader owner;
}
