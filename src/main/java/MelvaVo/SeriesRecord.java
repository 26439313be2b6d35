/*
 * Immutable holder of a series' sequence number, description and ProcessState, plus a parent
 * sequence that is reachable only inside this class.
 */
package MelvaVo;

public final class SeriesRecord
{
    public final Long sequence;
    private final Long parentSequence;
    public final String description;
    public final ProcessState series;

	/**
	 * None of the arguments are checked; any may be null.
	 */
	public SeriesRecord(Long sequence, Long parentSequence, String description, ProcessState series)
	{
		this.sequence = sequence;
		this.parentSequence = parentSequence;
		this.description = description;
		this.series = series;
	}

	private Long getParentSequence()
	{
		return parentSequence;
	}

	public final String getDescription()
	{
		return description;
	}

	public final ProcessState getSeries()
	{
		return series;
	}

	public final Long getSequence()
	{
		return sequence;
	}

}
