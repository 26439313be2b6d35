/*
 * Three named constants on the commons-lang Enum. ImageOverlay.paint shows orientation letters
 * never for OFF, only with the header for WITH_DICOM_HEADER, and always for ALWAYS.
 */
package MelvaVo;

public final class OverlayMode extends org.apache.commons.lang.enums.Enum
{
    public static final OverlayMode OFF;
    public static final OverlayMode WITH_DICOM_HEADER;
    public static final OverlayMode ALWAYS;
    
    private OverlayMode(final String name) {
        super(name);
    }
    
    static {
        OFF = new OverlayMode("Off");
        WITH_DICOM_HEADER = new OverlayMode("WithDicomHeader");
        ALWAYS = new OverlayMode("Always");
    }
}
