package com.syrobex.lib.burlap.io;

import StringUtilities.StringCheck;

import com.caucho.burlap.io.BurlapProtocolException;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.HessianProtocolException;

/**
 * Deserializer factory that refuses unknown named types.
 */
public class SerializerFactory
    extends com.caucho.hessian.io.SerializerFactory
{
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
