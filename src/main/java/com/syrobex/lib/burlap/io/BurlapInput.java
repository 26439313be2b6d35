/*
 * Reads Burlap-encoded objects and admits only classes that a Protocol allows. Each object
 * returned by either readObject is checked with BurlapOutput.validateObject, and type names read
 * from the stream are mapped through the protocol's resolveClassName. init installs a
 * SerializerFactory that calls back into acceptObjectDeserializer when the expected class and the
 * named type may differ. completeCall and completeReply close the wrapped stream once the library
 * has consumed the message end.
 */
package com.syrobex.lib.burlap.io;

import com.caucho.hessian.io.Deserializer;
import com.syrobex.lib.serialization.protocol.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class BurlapInput
    extends com.caucho.burlap.io.BurlapInput
{
    /**
     * Kept so that completeCall and completeReply can close the same stream that was given to the
     * constructor.
     */
    private final InputStream mInputStream;
    /**
     * readType treats a null protocol as "no mapping" and returns the raw type name.
     */
    private final Protocol mProtocol;

    public BurlapInput(InputStream is, Protocol protocol)
    {
        super(is);

        mInputStream = is;

        mProtocol = protocol;
    }

    @Override
    public void init(InputStream is)
    {
        super.init(is);

        // Replaced on every init so that deserializer lookups pass through this reader's
        // acceptObjectDeserializer.
        _serializerFactory = new SerializerFactory(this);
    }

    @Override
    public void completeCall() throws IOException
    {
        super.completeCall();

        mInputStream.close();
    }

    @Override
    public void completeReply() throws IOException
    {
        super.completeReply();

        mInputStream.close();
    }

    @Override
    public Object readObject() throws IOException
    {
        Object object = super.readObject();

        // Runs after the object is built; a null result passes, and a class that is neither basic
        // nor known to the protocol raises IOException.
        BurlapOutput.validateObject(_serializerFactory, mProtocol, object);

        return object;
    }

    @Override
    public Object readObject(Class expectedClass) throws IOException
    {
        Object object = super.readObject(expectedClass);

        BurlapOutput.validateObject(_serializerFactory, mProtocol, object);

        return object;
    }

    @Override
    public String readType() throws IOException
    {
        String className = super.readType();

        if (mProtocol == null)
            return className;

        return mProtocol.resolveClassName(className);
    }

    /**
     * Returns true to let SerializerFactory use the deserializer, and throws otherwise. A
     * non-basic expected class needs a public no-argument readResolve whose declared return type
     * passes validateClass and is assignable to the expected class.
     */
    @SuppressWarnings("unchecked")
    protected boolean acceptObjectDeserializer(Class expectedClass, Deserializer deserializer) throws IOException
    {
        // This allows the deserialized class to differ from the expected class
        // as long as the readResolve class is assignable
        if (BurlapOutput.isBasicType(_serializerFactory, expectedClass))
            return expectedClass.isAssignableFrom(deserializer.getType());

        final Class deserializedClass = deserializer.getType();

        Method readResolveMethod;

        try
        {
            // getMethod sees only public methods, inherited ones included; any exception here
            // counts as having no readResolve.
            readResolveMethod = deserializedClass.getMethod("readResolve");
        }
        catch (Exception e)
        {
            // not a basic type. Must have readResolve
            readResolveMethod = null;
        }

        if (readResolveMethod == null)
        {
            throw new IOException("Attempting to deserialize object of class " + deserializedClass +
                        " which is not a basic type, nor does it have a readResolve() method");
        }

        Class readResolveClass = readResolveMethod.getReturnType();

        BurlapOutput.validateClass(_serializerFactory, mProtocol, readResolveClass);

        if (expectedClass.isAssignableFrom(readResolveClass))
            return true;

        throw new IOException("Attempting to deserialize object of class " + deserializedClass +
             " whose readResolve() return class is " + readResolveClass + " but the expected class is " + expectedClass);
    }

    /**
     * Reads a single object with a fresh reader and leaves the stream open.
     */
    public static Object readObject(Protocol protocol, InputStream is) throws IOException
    {
        BurlapInput input = new BurlapInput(is, protocol);
        return input.readObject();
    }
}
