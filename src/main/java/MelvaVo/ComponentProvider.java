/*
 * Interface for objects that hand out an AWT Component.
 */
package MelvaVo;

import java.awt.Component;

public interface ComponentProvider {
    Component getComponent();
}
