package DataModels;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * Provides a portable way to define access to the properties of various data
 * models (e.g. POJO object classes, {@link javax.swing.tree.TreeNode} objects,
 * etc.) using standard JavaBean patterns. The approach takes advantage of the
 * similarity in patterns used for the set / get accessors in JavaBeans.
 *
 * <h4>Concurrency Semantics</h4>
 *
 * <p>This interface does not specify anything about concurrency control
 * mechanisms. Implementations must make any needed concurrency behaviour
 * well-defined in their specifications.</p>
 *
 * @see javax.swing.tree.TreeNode
 * @see java.lang.reflect.Method
 */
public interface DataModel
{
    /**
     * Sets the specified property value, if possible.
     *
     * @param property an instance of one of the valid properties for this
     *        DataModel.
     * @param value the value to set.
     * @throws IllegalArgumentException If the property is invalid or the value
     * is not of the correct type.
     */
    public void setProperty(final ModelProperty property, final Object value)
        throws IllegalArgumentException;


    /**
     * Returns the property value for the specified property.
     *
     * @param property an instance of one of the valid properties for this
     *        DataModel.
     * @return the property value.
     * @throws IllegalArgumentException If the property is invalid.
     */
    public Object getProperty(final ModelProperty property)
        throws IllegalArgumentException;


    /**
     * Returns the properties that this data supports.
     *
     * @return the properties that this data supports.
     */
    public Collection getProperties();

    
    /**
     * Adds the specified property change listener.
     *
     * @param listener the change listener.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener);
    
    
    /**
     * Adds the specified property change listener for the specified property.
     *
     * @param property the property to listen for changes.
     * @param listener the property change listener.
     */
    public void addPropertyChangeListener(
        final ModelProperty property, final PropertyChangeListener listener);
    
    
    /**
     * Adds the specified property change listener. The listener will be invoked
     * when ANY of the bound properties are changed. This listener will be 
     * removed during garbage collection if there are no strong references to
     * the listener other than the weak reference.
     * 
     * @param listener The property change listener to be added.
     */
    public void addWeakPropertyChangeListener(final PropertyChangeListener listener);


    /**
     * Adds the specified property change listener for the specified property. 
     * This listener will be invoked only when a call on firePropertyChange 
     * names that specific property. This listener will be removed during 
     * garbage collection if there are no strong references to the listener 
     * other than the weak reference.
     * 
     * @param property the property name to listen on.
     * @param listener the property change listener.
     */
    public void addWeakPropertyChangeListener(
        final ModelProperty property, final PropertyChangeListener listener);

    
    /**
     * Removes the specified property change listener.
     *
     * @param listener the listener to remove.
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener);

    
    /**
     * Removes the specified property change listener.
     *
     * @param property the property the listener is registered for.
     * @param listener the listener to remove.
     */
    public void removePropertyChangeListener(
        final ModelProperty property, final PropertyChangeListener listener); 


    /**
     * Fires an event indicating that a property has changed.  The event 
     * will be delivered to any <code>PropertyChangeListener</code>s 
     * currently registered for the specified property. 
     * 
     * @param property the changed property.
     * @param oldValue the old property value.
     */
    public void firePropertyChange(final ModelProperty property, final Object oldValue);
}
