package DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A composite {@link DataModel} that is made up of two other
 * <code>DataModel</code> instances. The primary data model has its properties
 * queried first. The secondary data model has its properties queried second,
 * if the property returned by the first data model was <code>null</code>.
 * Note that a non-null value returned by the primary data model <i>overrides</i>
 * the secondary data model.
 *
 * <p>This class does not implement {@link DataModel#setProperty} so the
 * composite model is <i>read-only</i>.</p>
 */
public class CompositeDataModel extends ObservableDataModel
{
    private final DataModel mPrimaryDataModel;
    private final DataModel mSecondaryDataModel;

    /**
     * Created lazily; records which properties already have forwarding listeners on both child
     * models, so repeated adds do not register duplicates.
     */
    private List mObservedProperties;


    /** Create a new data model */
    public CompositeDataModel(final DataModel primaryDataModel, 
                              final DataModel secondaryDataModel)
    {
        mPrimaryDataModel = primaryDataModel;
        mSecondaryDataModel = secondaryDataModel;
    }


    /** @see DataModel#setProperty(ModelProperty, Object) */
    public void setProperty(final ModelProperty property, final Object value)
    throws IllegalArgumentException
    {
        throw new UnsupportedOperationException(
            "Composite model is read-only: " + toString());
    }

    
    /** @see DataModel#getProperty(ModelProperty) */
    public Object getProperty(final ModelProperty property)
    throws IllegalArgumentException
    {
        // A null from the primary model, whether unset or explicitly null, always falls through to
        // the secondary model; a non-null primary value hides the secondary one.
        final Object primaryValue = mPrimaryDataModel.getProperty(property);
        if (primaryValue != null)
        {
            return primaryValue;
        }
        
        return mSecondaryDataModel.getProperty(property);
    }


    /** @see DataModel#getProperties() */
    public Collection getProperties()
    {
        // Union of both models' properties; a property known to only one model is still listed,
        // and getProperty on the other model may throw for it.
        final Set properties =
            new HashSet(mPrimaryDataModel.getProperties());
        properties.addAll(mSecondaryDataModel.getProperties());
        return properties;
    }


    /** @see ObservableDataModel#addPropertyChangeListener(ModelProperty, PropertyChangeListener) */
    public void addPropertyChangeListener(
        final ModelProperty property, final PropertyChangeListener listener)
    {
        super.addPropertyChangeListener(property, listener);
        listenToDataModels(property, listener);
    }

    
    /** @see ObservableDataModel#addWeakPropertyChangeListener(ModelProperty, PropertyChangeListener) */
    public void addWeakPropertyChangeListener(
        final ModelProperty property, final PropertyChangeListener listener)
    {
        // The caller's listener is held weakly, but the forwarding listeners added to the child
        // models are strong and are never removed.
        super.addWeakPropertyChangeListener(property, listener);
        listenToDataModels(property, listener);
    }

    
    /**
     * The listener argument is not used here; forwarding is set up once per property, no matter
     * how many listeners are added.
     */
    private void listenToDataModels(
        final ModelProperty property, final PropertyChangeListener listener)
    {
        if (mObservedProperties == null)
        {
            mObservedProperties = new ArrayList();
        }

        if (mObservedProperties.contains(property))
        {
            return;
        }
        
        mObservedProperties.add(property);

        // Watch primary and secondary data models for changes
        mPrimaryDataModel.addPropertyChangeListener(
            property, new PrimaryChangeListener());
        mSecondaryDataModel.addPropertyChangeListener(
            property, new SecondaryChangeListener());
    }
    

    /**
     * Listens for changes in the primary data model and forwards them on to
     * this data model listeners.
     */
    private class PrimaryChangeListener implements PropertyChangeListener
    {
        /** @see PropertyChangeListener#propertyChange */
        public void propertyChange(final PropertyChangeEvent evt)
        {
            // Assumes findProperty maps the child model's event name back to a ModelProperty of
            // this composite.
            final ModelProperty property = findProperty(evt.getPropertyName());
            firePropertyChange(property, evt.getOldValue());        
        }
    }


    /**
     * Listens for changes in the secondary data model and forwards them on to
     * this data model listeners, if the value in the primary data model is
     * null.
     */
    private class SecondaryChangeListener implements PropertyChangeListener
    {
        /** @see PropertyChangeListener#propertyChange */
        public void propertyChange(final PropertyChangeEvent evt)
        {
            final ModelProperty property = findProperty(evt.getPropertyName());
            // A secondary change is forwarded only while the primary value is null, because only
            // then does the change affect what getProperty returns.
            if (mPrimaryDataModel.getProperty(property) == null)
            {
                firePropertyChange(property, evt.getOldValue());        
            }
        }
    }
}
