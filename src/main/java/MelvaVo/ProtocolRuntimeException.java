/*
 * Unchecked exception for protocol errors, built from a message, a cause, or both.
 */
package MelvaVo;

public final class ProtocolRuntimeException extends RuntimeException {
    public ProtocolRuntimeException(String message) {
      super(message);
    }
    
    public ProtocolRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public ProtocolRuntimeException(Throwable cause) {
        super(cause);
    }
}
