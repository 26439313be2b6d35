/*
 * Hands a successful list result to the wrapped listener only after passing each element through a
 * SeriesModelTransformer built with this listener. The data model and ImageSeriesLoader given at
 * construction are exposed through the static getModel and getOwner accessors.
 */
package MelvaVo;

import DataModels.DataModel;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;

import java.util.List;

/** Wraps another listener and transforms each element of a successful result list before passing it on. */
public final class DataModelListener
    extends CallListenerWrapper
{

    public DataModelListener( ImageSeriesLoader sh, DataModel dm, CallListener cl )
    {

        super( cl );
        owner = sh;
        model = dm;

    }

    public final void handleSuccess( Object collection )
    {
        // A new transformer is built for each result and given this listener.
        final SeriesModelTransformer transformer = new SeriesModelTransformer( this);
        // The result is cast without a check, so a result that is not a List fails with
        // ClassCastException.
        List list = (List)collection;
        list = CollectionUtilities.collect( list, transformer );
        mListener.handleSuccess( list );
	}

	public static DataModel getModel( DataModelListener listener )
	{
		return listener.model;
	}

	public static ImageSeriesLoader getOwner( DataModelListener listener )
	{
		return listener.owner;
	}


    private final DataModel model;
    private final ImageSeriesLoader owner;
}
