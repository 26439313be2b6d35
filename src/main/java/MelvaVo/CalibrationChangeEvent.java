/*
 * Event object carrying an ImageView as its source; toString prints the class name and that
 * source.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class CalibrationChangeEvent extends EventObject {
    public CalibrationChangeEvent(ImageView source) {
        super(source);
    }

    public String toString() {
        return getClass().getName() + ": source = " + getSource();
    }
}
