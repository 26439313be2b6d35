package GuiUtilities.Util.AutoFillWidget;

/**
 * Receives the matches that a MatchListProducer found.
 */
public interface MatchListConsumer
{
	/**
	 * May be called from a thread other than the event thread.
	 */
	void updateMatchList(MatchListInfo matches);
}
