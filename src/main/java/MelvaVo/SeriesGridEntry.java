/*
 * Wraps one series grid entry of a layout protocol, keeping its settings on the XML entry and
 * resolving its references against the owning LayoutProtocol. The series match is stored by name
 * and the view description by index, so the getters look each one up in the protocol on every
 * call. An unknown match name counts as a broken protocol and raises IllegalStateException naming
 * both the match and the protocol.
 */
package MelvaVo;

import QuameNia.XmlSeriesGridEntryType;

import XmlSchema.MatchExpression.NamedMatch;

public final class SeriesGridEntry
{
	private LayoutProtocol layoutProtocol;
	private XmlSeriesGridEntryType xmlEntry;

	public SeriesGridEntry(LayoutProtocol _layoutProtocol, XmlSeriesGridEntryType _xmlEntry)
	{
		layoutProtocol = _layoutProtocol;
		xmlEntry = _xmlEntry;
	}
	public final void setSeriesMatchName(String _seriesMatchName)
	{
		xmlEntry.setSeriesMatchName(_seriesMatchName);
	}

	public final NamedMatch getSeriesMatch()
	{
		String seriesMatchName = xmlEntry.getSeriesMatchName();
		NamedMatch seriesMatch = layoutProtocol.getSeriesMatch(seriesMatchName);
		if (seriesMatch == null) {
			throw new IllegalStateException("bad layout protocol: unknown match '" + seriesMatchName + "'" +
			 " in layout protocol '" + layoutProtocol.getName() + "'.");
		}
		return seriesMatch;
	}

	public final int getSeriesMatchIndex()
	{
		String seriesMatchName = xmlEntry.getSeriesMatchName();
		int index = layoutProtocol.indexOfSeriesMatch(seriesMatchName);
		if (index < 0) {
			throw new IllegalStateException("bad layout protocol: unknown match '" + seriesMatchName + "'" +
			 " in layout protocol '" + layoutProtocol.getName() + "'.");
		}
		return index;
	}

    public final void setSeriesViewDescriptionIndex(int _seriesViewDescIndex)
	{
		xmlEntry.setSeriesViewDescriptionIndex(_seriesViewDescIndex);
	}

	public final SeriesViewDescription getSeriesViewDescription()
	{
		return layoutProtocol.getSeriesViewDescription(xmlEntry.getSeriesViewDescriptionIndex());
	}

	public final boolean isOptional()
	{
		return xmlEntry.isOptional();
	}

	public final void setOptional(boolean optional)
	{
		xmlEntry.setOptional(optional);
	}

	/**
	 * A study index above zero counts as set; zero or a negative index means none.
	 */
	public final boolean hasStudyIndex()
	{
		if (xmlEntry.getStudyIndex() > 0) return true;
		else return false;
	}
	private int getStudyIndex()
	{
		return xmlEntry.getStudyIndex();
	}

	/**
	 * Only 1 or 0 is written, so a true flag gives index 1 and hasStudyIndex then returns true.
	 */
	public final void setStudyFlag(boolean _studyFlag)
	{
		xmlEntry.setStudyIndex(_studyFlag ? 1 : 0);
	}
}
