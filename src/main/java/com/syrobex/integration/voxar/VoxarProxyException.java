package com.syrobex.integration.voxar;

/**
 * Thrown by the native Voxar 3D bridge when a call to the application fails.
 */
public class VoxarProxyException extends Exception {
    public VoxarProxyException() {
        super();
    }

    public VoxarProxyException(String message) {
        super(message);
    }
}
