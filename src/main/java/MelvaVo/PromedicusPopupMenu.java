/*
 * Popup menu listing every integration tool as a menu item under a titled border, with a separator
 * wherever consecutive tools belong to different tool groups. Grouping relies on a group's tools
 * being adjacent in getTools order; a group that reappears later gets another separator.
 */
package MelvaVo;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

public final class PromedicusPopupMenu extends JPopupMenu
{
	
	private final PromedicusActions parent;

	public PromedicusPopupMenu(PromedicusActions parent, String title)
	{
		super(title);
		this.parent = parent;
		buildMenuContents();
	}

	private void buildMenuContents()
	{
		setBorder(BorderFactory.createTitledBorder(getLabel()));

		PromedicusToolGroup lastGroup = null;
		for (PromedicusAction tool : (List<PromedicusAction>) PromedicusActions.getActionSource(parent).getTools())
		{
			PromedicusToolGroup currentGroup = tool.toolGroup;

			// When changing between promedicus tool groups, add a new separator
			if (lastGroup != null && currentGroup != lastGroup)
			{
				addSeparator();
			}
			lastGroup = currentGroup;

			add(PromedicusActions.createMenuItemFor(parent, tool));
		}
	}
}
