package GuiUtilities.Util.AutoFillWidget;

import java.util.Collections;
import java.util.List;

/**
 * The matches found for a typed prefix, in two groups that are shown one
 * after the other: the first group (for example the user's own entries)
 * above the second.
 */
public interface MatchListInfo
{
	/** No matches at all. */
	MatchListInfo EMPTY = new MatchListInfo()
	{
		public List getFirstList()
		{
			// The shared empty list cannot be changed; adding to it throws
			// UnsupportedOperationException.
			return Collections.EMPTY_LIST;
		}

		public List getSecondList()
		{
			return Collections.EMPTY_LIST;
		}
	};

	List getFirstList();

	List getSecondList();
}
