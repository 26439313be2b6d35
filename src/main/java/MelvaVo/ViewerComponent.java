/*
 * Exposes a named AWT component that callers can show and hide.
 */
package MelvaVo;

import java.awt.Component;

public interface ViewerComponent {

	public String getName();

	public Component getComponent();

	public void show();

	public void hide();

}
