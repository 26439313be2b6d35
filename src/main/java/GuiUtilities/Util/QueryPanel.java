package GuiUtilities.Util;

import DataModels.SearchFramework.Match;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Adds perform search functionality to JPanel.
 *
 *
 */
public abstract class QueryPanel extends JPanel
{
	public static interface
	PerformSearchListener
	{
		public void
		performSearch(Match match);
	}
	protected abstract JButton
	getSearchButton();

	protected void
	fireSearchEvent(Match match)
	{
		// A search fired before a listener is set is dropped silently.
		if (mSearchListener == null)
			return;
		mSearchListener.performSearch(match);
	}
	/**
	 * <code>searchListener</code> is notified when a search is fired.
	 * <p/>
	 * @param searchListener
	 */
	public void
	setPerformSearchListener(PerformSearchListener searchListener)
	{
		// Only one listener is kept; a later call replaces the earlier one.
		mSearchListener = searchListener;
	}

	private PerformSearchListener mSearchListener;
}
