package DataModels;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An abstract class that provides base functionality for the {@link DataModel}
 * interface. Property values are read and written through reflection on the
 * get / is and set methods named after each property.
 * 
 * @see ObservableDataModel
 */
abstract public class AbstractDataModel extends ObservableDataModel
{
    /**
     * Returns all properties valid for this data model.
     * 
     * @return the valid properties for this data model.
     */
    abstract public Collection getProperties();

    
    /** @see DataModel#setProperty(ModelProperty, Object) */
    public void setProperty(final ModelProperty property, 
                            final Object value)
    {
        // Validation happens before the old value is read, so an invalid property fails without
        // calling any accessor.
        validateProperty(property);
        
        try
        {
            // The old value is read before the setter runs so the change event can carry both old
            // and new values.
            final Object oldValue = getProperty(property);

            // Find setter method
            final String setMethodName = "set" + property.getName();
            // The setter is looked up by the property's declared value class, with fallbacks for
            // primitives and List in findSetMethod; a value of another runtime type fails at
            // invoke.
            final Method setMethod = findSetMethod(
                setMethodName, property.getValueClass());
            
            // Call setter
            setMethod.invoke(this, value);
            
            // Fire notification
            firePropertyChange(property, oldValue);
        }
        catch (NoSuchMethodException exception)
        {
            throw createIllegalArgumentException(
                "Cannot find setter for property " + property.getName(),
                exception);
        }
        catch (IllegalAccessException exception)
        {
            throw createIllegalArgumentException(
                "Cannot access setter for property " + property.getName(),
                exception);
        }
        catch (InvocationTargetException exception)
        {
            throw createIllegalArgumentException(
                "Cannot invoke setter for property " + property.getName(),
                exception);
        }
        catch (Exception exception)
        {
            // Every failure, including ones thrown by the setter itself, reaches the caller as
            // IllegalArgumentException, with the original exception kept as the cause.
            throw createIllegalArgumentException(
                "Unexpected exception invoking setter for property " + 
                property.getName(), exception);
        }
    }

    
    /** @see DataModel#getProperty(ModelProperty) */
    public Object getProperty(final ModelProperty property)
    {
        return getProperty(property, "get");
    }

    
    /**
     * Returns the property value for the specified method prefix (e.g. "get" or
     * "is").
     * 
     * @param property an instance of one of the valid properties for this
     *        DataModel.
     * @param methodPrefix the method prefix to find.
     * @return the property value.
     * @throws IllegalArgumentException If the property is invalid.
     */
    private Object getProperty(final ModelProperty property, 
                               final String methodPrefix)
    {
        // getProperties() is called on every get and set, so its cost is paid on each access.
        validateProperty(property);

        try
        {
            final String getMethodName = methodPrefix + property.getName();
            final Method getMethod = getClass().getMethod(
                getMethodName, (java.lang.Class[]) null);
            // Only public, no-argument methods are found, because getMethod does not see
            // non-public methods.
            return getMethod.invoke(this, (java.lang.Object[]) null);
        }
        catch (SecurityException exception)
        {
            throw createIllegalArgumentException(
                "Security violation invoking the getter for property " + 
                property.getName(), exception);
        }
        catch (NoSuchMethodException exception)
        {
            // Handle possibility of a boolean property
            if (methodPrefix.equals("get") && property.getValueClass() == Boolean.class)
            {
                // Only the first "get" attempt falls back to "is", and only for Boolean-valued
                // properties, so the recursion goes at most one level deep.
                return getProperty(property, "is");
            }
            
            throw createIllegalArgumentException(
                "Cannot find getter for property " + property.getName(),
                exception);
        }
        catch (IllegalAccessException exception)
        {
            throw createIllegalArgumentException(
                "Cannot access getter for property " + property.getName(),
                exception);
        }
        catch (InvocationTargetException exception)
        {
            throw createIllegalArgumentException(
                "Cannot invoke getter for property " + property.getName(),
                exception);
        }
        catch (Exception exception)
        {
            throw createIllegalArgumentException(
                "Unexpected exception invoking getter for property " + 
                property.getName(), exception);
        }
    }

    
    /**
     * Validates the specified property for this data model. A valid property 
     * is any value that is contained in {@link #getProperties()}.
     * 
     * @param property the property to validate.
     * @throws IllegalArgumentException If the property is invalid.
     */
    private void validateProperty(final ModelProperty property)
    {
        final Collection validProperties = getProperties();
        if (!validProperties.contains(property))
        {
            throw new IllegalArgumentException(
                "Property is not valid: " + property);
        }
    }
    
    
    /**
     * @param setMethodName the set method name.
     * @param valueClass the value class.
     * @return the method to set the property.
     * @throws NoSuchMethodException If the method could not be found.
     */
    private Method findSetMethod(final String setMethodName, 
                                 final Class valueClass)
    throws NoSuchMethodException
    {
        // NOTE: Assumes input argument is of the same type or a super type of 
        // the ModelProperty.getValueClass()
        
        try
        {
            // An exact parameter-type match is tried first; for example, a property with value
            // class Integer matches setX(Integer) before setX(int).
            return getClass().getMethod(setMethodName, valueClass);
        }
        catch (SecurityException exception)
        {
            throw exception;
        }
        catch (NoSuchMethodException exception)
        {
            // Fall back to the primitive equivalents of wrapper types
            if (valueClass == Boolean.class)
            { 
                return findSetMethod(setMethodName, Boolean.TYPE);
            }
            
            if (valueClass == Byte.class)
            { 
                return findSetMethod(setMethodName, Byte.TYPE);
            }
            
            if (valueClass == Character.class)
            { 
                return findSetMethod(setMethodName, Character.TYPE);
            }
            
            if (valueClass == Double.class)
            { 
                return findSetMethod(setMethodName, Double.TYPE);
            }
            
            if (valueClass == Float.class)
            { 
                return findSetMethod(setMethodName, Float.TYPE);
            }
            
            if (valueClass == Integer.class)
            { 
                return findSetMethod(setMethodName, Integer.TYPE);
            }
            
            if (valueClass == Long.class)
            { 
                return findSetMethod(setMethodName, Long.TYPE);
            }
            
            if (valueClass == Short.class)
            { 
                return findSetMethod(setMethodName, Short.TYPE);
            }
            
            // Handle sub-interfaces
            if (valueClass == List.class)
            {
                // A List-valued property can also be set through a setter taking Collection; a
                // Collection setter is only tried after no List setter is found.
                return findSetMethod(setMethodName, Collection.class);
            }
            
            // Rethrows the exception for the last lookup tried; for wrapper types that is the
            // primitive lookup.
            throw exception;
        }
    }
    
    
    /**
     * Creates a new illegal argument exception with the specified message and
     * cause.
     * 
     * @param message the exception message.
     * @param cause the exception cause. 
     * @return the new illegal argument exception.
     */
    private IllegalArgumentException createIllegalArgumentException(
        final String message, final Throwable cause)
    {
        final IllegalArgumentException exception = 
            new IllegalArgumentException(message);
        // initCause is used because this IllegalArgumentException constructor does not take a
        // cause.
        exception.initCause(cause);
        return exception;
    }

    
    /**
     * Returns a string representation of this data model.
     * 
     * @see Object#toString
     */
    public String toString()
    {
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("-- ");
        stringBuffer.append(super.toString());
        // Pads the header to the width of the dash line; substring throws if super.toString() plus
        // three characters is longer than that line.
        stringBuffer.append(
            "-------------------------------------------------------------------------------"
                .substring(super.toString().length() + 3));
        stringBuffer.append("\n");
        
        for (final Iterator i = getProperties().iterator(); i.hasNext();)
        {
            final ModelProperty property = (ModelProperty) i.next();
            
            stringBuffer.append(property.getName());
            stringBuffer.append(": [");
            // Each property is read through getProperty, so one failing getter makes toString
            // throw.
            stringBuffer.append(getProperty(property));
            stringBuffer.append("]\n");
        }
        stringBuffer.append(
            "-------------------------------------------------------------------------------");
        
        return stringBuffer.toString();
    }
}
