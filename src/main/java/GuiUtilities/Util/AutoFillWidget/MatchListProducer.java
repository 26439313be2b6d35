package GuiUtilities.Util.AutoFillWidget;

/**
 * Finds the entries that match what the user typed and hands them to a
 * consumer, at once or later from another thread.
 */
public interface MatchListProducer
{
	/**
	 * @param prefixString the text typed so far
	 * @param consumer     receives the matches
	 */
	void sendMatchString(String prefixString, MatchListConsumer consumer);
}
