/*
 * Writes Burlap output and admits only classes that a Protocol allows. writeObject validates each
 * non-null object, and when the protocol knows its class it writes the protocol's transfer object
 * in its place. Transfer objects are cached by identity for the lifetime of the writer. Map type
 * names go through resolveClassName, and faults wrap plain throwables in ServiceException. The
 * static isBasicType, validateClass and validateObject are also used by BurlapInput.
 */
package com.syrobex.lib.burlap.io;

import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.JavaSerializer;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.Protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;

public class BurlapOutput
    extends com.caucho.burlap.io.BurlapOutput
{
    private final Protocol mProtocol;

    /**
     * Keyed by identity, so two equal but distinct source objects each get their own transfer
     * object; entries are never removed.
     */
    private final IdentityHashMap mTransferObjects = new IdentityHashMap();

    public BurlapOutput(OutputStream os, Protocol protocol)
    {
        super(os);

        mProtocol = protocol;
    }

    @Override
    public void init(OutputStream os)
    {
        super.init(os);

        // A plain library factory, with no reader callback, is created on every init.
        _serializerFactory = new com.caucho.hessian.io.SerializerFactory();
        // The protocol, not java.io.Serializable, decides which classes may be sent.
        _serializerFactory.setAllowNonSerializable(true);
    }

    @Override
    public void completeCall() throws IOException
    {
        super.completeCall();

        // os is the library's stream field; it is closed only after super has written the end of
        // the call.
        os.close();
    }

    @Override
    public void completeReply() throws IOException
    {
        super.completeReply();

        os.close();
    }

    @Override
    public void writeFault(String code, String message, Object detail) throws IOException
    {
        // Example: an IllegalStateException detail is sent wrapped in a ServiceException; a
        // ServiceException, a non-throwable or null is passed on unchanged.
        if ((detail instanceof Throwable) && !(detail instanceof ServiceException))
            super.writeFault(code, message, new ServiceException((Throwable)detail));
        else
            super.writeFault(code, message, detail);
    }

    @Override
    public void writeMapBegin(String type) throws IOException
    {
        super.writeMapBegin(mProtocol.resolveClassName(type));
    }

    @Override
    public void writeObject(Object object) throws IOException
    {
        // Validation checks the original object's class, not the class of the transfer object that
        // may replace it.
        validateObject(_serializerFactory, mProtocol, object);

        if ((object != null) && mProtocol.knows(object.getClass().getName()))
            object = getTransferObject(object);

        super.writeObject(object);
    }

    /**
     * Basic means the factory has a dedicated serializer (anything other than JavaSerializer), or
     * the class is primitive, or its name starts with "java.lang.". For example, Integer counts as
     * basic, while a plain application class that falls back to JavaSerializer does not.
     */
    public static boolean isBasicType(com.caucho.hessian.io.SerializerFactory serializerFactory, Class clazz) throws IOException
    {
        boolean isDefaultSerializers;

        try
        {
            isDefaultSerializers = serializerFactory.getSerializer(clazz) instanceof JavaSerializer;
        }
        catch (HessianProtocolException e)
        {
            // The HessianProtocolException is not attached as the cause, so only the class name
            // reaches the caller.
            throw new IOException("Cannot get serializer for class " + clazz.getName());
        }

        return !isDefaultSerializers ||
                clazz.isPrimitive() ||
                clazz.getName().startsWith("java.lang.");
    }

    protected static void validateClass(com.caucho.hessian.io.SerializerFactory serializerFactory, Protocol protocol, Class clazz) throws IOException
    {
        boolean isBasicType = isBasicType(serializerFactory, clazz);

        // A class passes if the protocol knows it either as a regular class or as an exception
        // class.
        boolean isGoodClass = protocol.knows(clazz.getName()) ||
                protocol.knowsException(clazz.getName());

        if (!isBasicType && !isGoodClass)
        {
            throw new IOException("Class " + clazz.getName() + " is not a basic type and is not known by protocol " + protocol.getName());
        }
    }

    protected static void validateObject(com.caucho.hessian.io.SerializerFactory serializerFactory, Protocol protocol, Object object) throws IOException
    {
        if (object == null)
            return;

        validateClass(serializerFactory, protocol, object.getClass());
    }

    /**
     * Writes one object with a fresh writer and does not close the stream.
     */
    public static void writeObject(Protocol protocol, OutputStream os, Object object) throws IOException
    {
        BurlapOutput output = new BurlapOutput(os, protocol);

        output.writeObject(object);
    }

    private Object getTransferObject(Object object)
    {
        if (object == null)
            throw new NullPointerException();

        // containsKey is checked first, so even a null transfer object is returned from the cache
        // rather than being requested again.
        if (mTransferObjects.containsKey(object))
            return mTransferObjects.get(object);

        Object transferObject = mProtocol.getTransferObject(object);

        mTransferObjects.put(object, transferObject);

        return transferObject;
    }
}
