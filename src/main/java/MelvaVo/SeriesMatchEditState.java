package MelvaVo;

import XmlSchema.MatchExpression.NamedMatch;

/**
 * What the series matching panel shows for one display cell: the name of its series match,
 * whether it shows a prior study, and whether it differs from the default (first dataset).
 */
public final class SeriesMatchEditState
{
	private final SeriesMatchModel model;
	public String matchName;
	public boolean priorStudy;
	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean nonDefault;

	public SeriesMatchEditState(SeriesMatchModel model, String matchName, boolean priorStudy)
	{
		this.model = model;
		this.matchName = matchName;
		this.priorStudy = priorStudy;
	}

	/**
	 * The match named matchName in the model, or null when there is none.
	 */
	public final NamedMatch getMatch()
	{
		// Looked up by name on each call, so after the match is renamed the old matchName gives
		// null.
		return model.findMatch(matchName);
	}
}
