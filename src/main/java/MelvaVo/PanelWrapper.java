package MelvaVo;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class is a wrapper around a JPanel in the image panel.
 * It prevents the panel from disabling itself by forwarding all
 * calls to setEnabled() to the JPanel.
 *
 */
public final class PanelWrapper extends JPanel {

	private final ImagePanel owner;

	/**
	 * Constructor.
	 * @param layoutManager The layout manager to use in this panel.
	 * @param owner The owning ImagePanel.
	 */
	public PanelWrapper(ImagePanel owner, LayoutManager layoutManager) {
		super(layoutManager);
		this.owner = owner;
	}
	
	/**
	 * Ignores requests to disable this component and passes the setEnabled() 
	 * call onto the JPanel.
	 * @param enabled whether the content panel is enabled
	 */
	public final void setEnabled(boolean enabled) {
		owner.getContentPanel().setEnabled(enabled);
	}
}
