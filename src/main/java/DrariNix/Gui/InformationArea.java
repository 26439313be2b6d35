package DrariNix.Gui;

import java.awt.Component;

import javax.swing.Icon;

/**
 * The area of the report viewer that shows the reports, impressions and history panes, one pane
 * per index in the order they were added.
 */
public interface InformationArea
{
	public void addPane(String title, Icon icon, Component editorComponent);

	/**
	 * paneIndex counts from 0 in the order that panes were passed to addPane.
	 */
	public void enableInformationPane(int paneIndex, boolean enabled);

	public void setPaneIcon(int paneIndex, Icon icon);

	public void setPaneToolTip(int paneIndex, String toolTip);

	public void setSelectedPane(int paneIndex);
}
