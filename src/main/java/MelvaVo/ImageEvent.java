/*
 * EventObject whose source is the dialog type the constructor takes.
 */
package MelvaVo;

import java.util.EventObject;

public class ImageEvent extends EventObject {
    public ImageEvent(ProMedicusSettingsDialog source) {
        super(source);
    }
}
