/*
 * Signals a failed service restart; the no-argument form supplies a default message.
 */
package MelvaVo;

import java.io.IOException;

public final class RestartException extends IOException {
    public RestartException() {
        this("Unable to restart DICOM service.");
    }

    public RestartException(String s) {
        super(s);
    }
}
