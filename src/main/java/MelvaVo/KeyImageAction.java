package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Handles the key image commands of a viewer window: "Add Key Image" toggles the selected image
 * in the key image composer, "Show Key Image Composer" brings the composer up.
 */
public final class KeyImageAction extends ViewerAction2
{
	private final ViewerWindow window;
	private final KeyImageTools tools;

	public KeyImageAction(ViewerWindow window, KeyImageTools tools)
	{
		this.window = window;
		this.tools = tools;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Unknown commands are ignored.
		if ("ADD-KEY-IMAGE".equals(e.getActionCommand()))
		{
			addKeyImage();
		}
		else if ("KEY-IMAGE-FRAME".equals(e.getActionCommand()))
		{
			showKeyImageFrame();
		}
	}

	/**
	 * Adds the image of the selected view to the key images, or removes it when it is one.
	 */
	public final void addKeyImage()
	{
		// The current composer is looked up on every call, not kept.
		KeyImageComposerFrame frame = tools.getCurrentKeyImageSeries();
		// Acts on the selected view of the selected series view.
		frame.getComposer().toggleKeyImage(window.viewingArea.getSelectedSeriesView().getSelectedView());
	}

	public final void showKeyImageFrame()
	{
		KeyImageComposerFrame frame = tools.getCurrentKeyImageSeries();
		// Shown, then raised, so a composer behind other windows comes forward.
		frame.setVisible(true);
		frame.toFront();
	}
}
