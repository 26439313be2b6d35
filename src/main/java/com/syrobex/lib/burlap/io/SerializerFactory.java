package com.syrobex.lib.burlap.io;

import StringUtilities.StringCheck;

import com.caucho.burlap.io.BurlapProtocolException;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.HessianProtocolException;

import java.io.IOException;

/**
 * Deserializer factory that refuses unknown named types.
 */
public class SerializerFactory
    extends com.caucho.hessian.io.SerializerFactory
{
    /**
     * The reader that decides whether an object of a named type may stand where another class is
     * expected; null accepts only what the library accepts.
     */
    private final BurlapInput mInput;

    public SerializerFactory()
    {
        this(null);
    }

    SerializerFactory(BurlapInput input)
    {
        mInput = input;
        // The protocol, not java.io.Serializable, decides which classes may be read.
        setAllowNonSerializable(true);
    }

    /**
     * Lets the reader accept a named type that differs from the expected class (a transfer object
     * whose readResolve gives that class); otherwise the library's choice stands.
     */
    @Override
    public Deserializer getObjectDeserializer(String type, Class cl) throws HessianProtocolException
    {
        Deserializer deserializer = getObjectDeserializer(type);

        if (mInput != null && cl != null && deserializer != null)
        {
            try
            {
                if (mInput.acceptObjectDeserializer(cl, deserializer))
                    return deserializer;
            }
            catch (IOException e)
            {
                throw new HessianProtocolException(e.getMessage(), e);
            }
        }

        return super.getObjectDeserializer(type, cl);
    }

    @Override
    public Deserializer getObjectDeserializer(String type) throws HessianProtocolException
    {
        Deserializer deserializer = getDeserializer(type);

        if (deserializer != null)
            return deserializer;

        // Only a blank type name falls through to the default object deserializer; any other
        // unknown name throws.
        if (StringCheck.isStringBlank(type))
            return super.getObjectDeserializer(type);

        throw new BurlapProtocolException("Deserializer for class " + type + " cannot be found.");
    }
}
