package MelvaVo;

import DataModels.DataModel;
import DataModels.WrappedDataModel;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;

import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * This call listener wraps another listener, and can be used as
 * a pass-through like a normal listener.  The only difference is
 * the result delivered on successful completion: this class
 * assumes it will receive a list of studies, and tags them each
 * with the given locator, before passing them on to the target.
 * @see KeyedDataModel
 */
public class LocatorCallListener extends CallListenerWrapper
{
    public final DataSource locatorKey;

    public LocatorCallListener( final DataSource source, final CallListener target )
    {
        super( target );
        locatorKey = source;
    }

    /** {@inheritDoc}
     * Expects a List&lt;StudyModel&gt;.
     * @param result is list to check.
     */
    public void handleSuccess(final Object result)
    {
        Transformer tagger = new Transformer()
                    {
                        /** {@inheritDoc} */
                        public final Object transform( Object obj )
                        {
                            // Elements that are already wrapped are kept and only re-tagged.
                            // Others are wrapped so equality uses the study instance UID plus the
                            // data source.
                            final WrappedDataModel keyed = (obj instanceof WrappedDataModel) ? (WrappedDataModel)obj : new KeyedDataModel( (DataModel)obj, DicomAttribute.StudyInstanceUID );
                            // The data source must be set before the model is hashed or compared,
                            // because KeyedDataModel uses it in hashCode and equals.
                            keyed.setProperty( DataSource.DATA_SOURCE_PROPERTY, locatorKey);
                            return keyed;
                        }
                    };
        // A non-list result fails here with ClassCastException and never reaches the target.
        List list = (List)result;
        list = CollectionUtilities.collect( list, tagger );
        mListener.handleSuccess( list );

    }
}
