package MelvaVo;

import XmlSchema.MatchExpression.NamedMatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The named series matches of a layout protocol being edited: which series a display cell shows.
 * ALL_SERIES_MATCH, "View entire study", always exists and cannot be edited. Each match may be
 * marked as matching a prior study.
 */
public final class SeriesMatchModel
{
	/**
	 * Never held in matches. getMatchNames and findMatch add it by name, so a listed match with
	 * the same name is never found.
	 */
	public static final NamedMatch ALL_SERIES_MATCH = new NamedMatch("View entire study");

	/** The modalities the protocol's study match names; modality terms of series matches use them. */
	public final List modalities;
	private final List matches = new ArrayList();
	/**
	 * Marks are kept by name, not by match. renameMatch moves them, and setPriorStudy accepts
	 * names that no match has.
	 */
	private final Set priorStudyMatches = new HashSet();
	private NamedMatch selectedMatch = ALL_SERIES_MATCH;

	public SeriesMatchModel(List matches, List modalities)
	{
		// The given list is copied, so later changes to it do not show here; modalities is kept as
		// given.
		this.matches.addAll(matches);
		this.modalities = modalities;
	}

	/**
	 * The names of all matches, "View entire study" first, in a new Vector the caller may change.
	 */
	public final Vector getMatchNames()
	{
		Vector names = new Vector();
		names.add(ALL_SERIES_MATCH.getName());
		for (Iterator it = matches.iterator(); it.hasNext();)
		{
			names.add(((NamedMatch) it.next()).getName());
		}
		return names;
	}

	public final NamedMatch findMatch(String name)
	{
		if (ALL_SERIES_MATCH.getName().equals(name))
		{
			return ALL_SERIES_MATCH;
		}
		for (Iterator it = matches.iterator(); it.hasNext();)
		{
			NamedMatch match = (NamedMatch) it.next();
			// If names repeat, the first match in the list wins.
			if (match.getName().equals(name))
			{
				return match;
			}
		}
		return null;
	}

	public final void addMatch(NamedMatch match)
	{
		matches.add(match);
	}

	/**
	 * Gives the match called oldName the name newName, keeping its clauses and prior-study mark.
	 */
	public final void renameMatch(String oldName, String newName)
	{
		NamedMatch old = findMatch(oldName);
		if (old == null || old == ALL_SERIES_MATCH)
		{
			return;
		}
		// A new NamedMatch replaces the old one, so holders of the old object keep the old name.
		// Only selectedMatch is moved to it here.
		NamedMatch renamed = new NamedMatch(newName, old);
		matches.set(matches.indexOf(old), renamed);
		// Only a match that was marked gets the mark under its new name.
		if (priorStudyMatches.remove(oldName))
		{
			priorStudyMatches.add(newName);
		}
		if (selectedMatch == old)
		{
			selectedMatch = renamed;
		}
	}

	public final void setPriorStudy(String name, boolean priorStudy)
	{
		if (priorStudy)
		{
			priorStudyMatches.add(name);
		}
		else
		{
			priorStudyMatches.remove(name);
		}
	}

	public final boolean isPriorStudy(String name)
	{
		return priorStudyMatches.contains(name);
	}

	/**
	 * Makes match, known as name, the match of the cell being edited.
	 */
	public final void selectMatch(NamedMatch match, String name)
	{
		selectedMatch = match;
	}

	public final NamedMatch getSelectedMatch()
	{
		return selectedMatch;
	}

	public final List getMatches()
	{
		// A copy; changes to it do not reach the model.
		return new ArrayList(matches);
	}
}
