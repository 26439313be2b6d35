/*
 * Negotiation protocol named ProtocolNegotiationProtocol1.0 whose service class is
 * ProtocolProvider; it carries no transfer classes, only the exceptions registered by
 * AbstractProtocol.
 */
package com.syrobex.lib.serialization.protocol.negotiation;

import com.syrobex.lib.serialization.protocol.AbstractProtocol;

public class ProtocolNegotiationProtocol1 extends AbstractProtocol {
    private static final String MINOR_VERSION = "0";
    /**
     * Created eagerly when the class initializes, which also registers it in ProtocolCatalog
     * through the superclass constructor.
     */
    private final static ProtocolNegotiationProtocol1 mInstance = new ProtocolNegotiationProtocol1();
    static Class protocolProviderClass; 
    
    private ProtocolNegotiationProtocol1() {
        // Do not add transfer classes: no client classes
    }

    public static ProtocolNegotiationProtocol1 getInstance() {
        return mInstance;
    }
    
    public Class getServiceClass() {
        return protocolProviderClass == null ? protocolProviderClass = classForName("com.syrobex.lib.serialization.protocol.negotiation.ProtocolProvider") :protocolProviderClass;
    }

    /* (non-Javadoc)
     * @see com.syrobex.lib.serialization.protocol.Protocol#getMinorVersion()
     */
    public String getMinorVersion() {
        return MINOR_VERSION;
    }
    
    /**
     * This class keeps its own copy because AbstractProtocol's classForName is package-private and
     * this class lives in another package.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
