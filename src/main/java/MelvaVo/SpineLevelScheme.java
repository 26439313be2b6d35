package MelvaVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Spine labelling schemes (vertebrae and inter-vertebrae levels), used to find
 * adjacent levels and to translate labels between the schemes.
 */
public final class SpineLevelScheme
{
	public static final SpineLevelScheme VERTEBRAE = createVertebrae();
	public static final SpineLevelScheme INTER_VERTEBRAE = createInterVertebrae();

	public static final String NULL_LABEL = "NullLabel";

	private static final String INTER_VERTEBRAE_NAME = "Inter-vertebrae";
	private static final String VERTEBRAE_NAME = "Vertebrae";

	/**
	 * The list order defines adjacency and the cross-scheme mapping; index i in one scheme maps to
	 * index i in the other.
	 */
	private final List labels;
	private final Map indexByLabel;
	public final String name;

	private SpineLevelScheme(String name, String[] labels)
	{
		this.name = name;
		this.labels = new ArrayList(Arrays.asList(labels));
		indexByLabel = buildIndex();
	}

	private Map buildIndex()
	{
		Map map = new HashMap();
		for (int i = 0; i < labels.size(); i++)
		{
			String label = (String) labels.get(i);
			map.put(label, new Integer(i));
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Returns the label next to the given one in the given direction, or the
	 * first or last label when no label is given.
	 */
	public String getAdjacentLabel(String label, SchemeOrder scheme)
	{
		if (scheme == SchemeOrder.AUTO)
			scheme = isFirstLabel(label) ? SchemeOrder.NEXT : SchemeOrder.PREVIOUS;

		int delta = (scheme == SchemeOrder.NEXT ? 1 : -1);

		List labels = this.labels;
		Map index = indexByLabel;

		if (label == null)
		{
			// With no label given, the first or last label is returned depending on direction.
			int i = (scheme == SchemeOrder.NEXT ? 0 : labels.size() - 1);
			return (String) labels.get(i);
		}

		// The label must belong to this scheme, or the lookup returns null and this throws.
		Integer labelIndex = (Integer) index.get(label);
		int adjacentIndex = labelIndex.intValue() + delta;
		// Stepping past either end gives NULL_LABEL instead of a label.
		return adjacentIndex >= 0 && adjacentIndex < labels.size() ? (String) labels.get(adjacentIndex) : NULL_LABEL;
	}

	private boolean isFirstLabel(String label)
	{
		return labels.get(0).equals(label);
	}

	public String getName()
	{
		return name;
	}

	public boolean containsLabel(String s)
	{
		return indexByLabel.containsKey(s);
	}

	public String toString()
	{
		return name;
	}

	public boolean isVertebrae()
	{
		return VERTEBRAE_NAME.equals(name);
	}

	public static List getSchemes()
	{
		List schemes = new ArrayList();
		schemes.add(VERTEBRAE);
		schemes.add(INTER_VERTEBRAE);
		return schemes;
	}

	public List getLabels()
	{
		return new ArrayList(labels);
	}

	private Map getIndex()
	{
		return indexByLabel;
	}

	private int size()
	{
		return labels.size();
	}

	private static SpineLevelScheme createVertebrae()
	{
		return new SpineLevelScheme(VERTEBRAE_NAME, new String[] {"C1", "C2", "C3", "C4", "C5", "C6", "C7",
			"T1", "T2", "T3", "T4", "T5", "T6", "T7", "T8", "T9", "T10", "T11", "T12", "L1", "L2", "L3", "L4", "L5", "S1", "S2"});
	}

	private static SpineLevelScheme createInterVertebrae()
	{
		return new SpineLevelScheme(INTER_VERTEBRAE_NAME, new String[] {"C1-2", "C2-3", "C3-4", "C4-5", "C5-6", "C6-7", "C7-T1", "T1-2",
			"T2-3", "T3-4", "T4-5", "T5-6", "T6-7", "T7-8", "T8-9", "T9-10", "T10-11", "T11-12", "T12-L1", "L1-2", "L2-3", "L3-4", "L4-5",
			"L5-S1", "S1-2"});
	}

	public static List convertLabels(List labels, SpineLevelScheme from, SpineLevelScheme to)
	{
		List converted = new ArrayList();
		for (Iterator it = labels.iterator(); it.hasNext();)
		{
			String label = (String) it.next();
			Integer index = (Integer) from.getIndex().get(label);

			// Unknown labels become NULL_LABEL, and those past the end of the target become
			// NULL_LABEL when converting more than one label.
			if (index == null || index.intValue() >= to.size())
			{
				// A single unknown label also becomes NULL_LABEL.
				if (labels.size() > 1 || index == null)
					converted.add(NULL_LABEL);
				else
				{
					// A single label past the end of the target scheme takes the label before it.
					index = new Integer(index.intValue() - 1);
					converted.add(to.getLabels().get(index.intValue()));

				}
			}
			else
				converted.add(to.getLabels().get(index.intValue()));
		}
		return converted;
	}


	public static SpineLevelScheme forName(String name)
	{
		// Null and any other name than Vertebrae fall back to a scheme, so this never returns
		// null.
		if (name == null || VERTEBRAE_NAME.equalsIgnoreCase(name))
			return SpineLevelScheme.VERTEBRAE;
		else
			return INTER_VERTEBRAE;
	}

	/**
	 * Two adjacent vertebrae labels are turned into the single inter-vertebrae
	 * label between them. Any other list is returned unchanged.
	 */
	public List toSingleInterval(List labels)
	{
		if (isVertebrae() && labels.size() == 2)
		{
			String zero = (String) labels.get(0);
			String one = (String) labels.get(1);
			Integer indexZero = (Integer) indexByLabel.get(zero);
			Integer indexOne = (Integer) indexByLabel.get(one);
			// Both labels must be in this scheme; e.g. C7 and T1 are indexes 6 and 7 and give
			// inter-vertebrae label 6, C7-T1.
			boolean adjacent = Math.abs(indexZero.intValue() - indexOne.intValue()) == 1;
			if (adjacent)
				if (indexZero.intValue() < indexOne.intValue())
					return Collections.singletonList(SpineLevelScheme.INTER_VERTEBRAE.getLabels().get(indexZero.intValue()));
				else
					return Collections.singletonList(SpineLevelScheme.INTER_VERTEBRAE.getLabels().get(indexOne.intValue()));
		}
		return labels;
	}

}
