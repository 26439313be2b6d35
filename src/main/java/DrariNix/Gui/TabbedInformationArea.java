/*
 * Puts each information pane on its own tab of a JTabbedPane, so a pane index is the tab index in
 * the order addPane was called, and each method forwards to the matching tab method.
 */
package DrariNix.Gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Shows the information panes as tabs, one at a time.
 */
public class TabbedInformationArea extends JTabbedPane implements InformationArea
{
	public void addPane(String title, Icon icon, Component editorComponent)
	{
		addTab(title, icon, editorComponent);
	}

	public void enableInformationPane(int paneIndex, boolean enabled)
	{
		setEnabledAt(paneIndex, enabled);
	}

	public void setPaneIcon(int paneIndex, Icon icon)
	{
		setIconAt(paneIndex, icon);
	}

	public void setPaneToolTip(int paneIndex, String toolTip)
	{
		setToolTipTextAt(paneIndex, toolTip);
	}

	public void setSelectedPane(int paneIndex)
	{
		setSelectedIndex(paneIndex);
	}
}
