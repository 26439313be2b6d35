/*
 * Mutable slot tying a viewport model to the series view description that owns it, plus an index
 * and an annotation layer set after construction.
 */
package MelvaVo;

public final class SeriesSlot implements ViewerState2
{
	private final ViewportModel  source;
	private final SeriesViewDescription owner;

	/**
	 * Stays -1 until setIndex assigns a value.
	 */
	private int       index = -1;
	private AnnotationLayer state;

	public SeriesSlot(SeriesViewDescription owner, ViewportModel source)
	{
		this.owner = owner;
		this.source = source;
	}

	public final int getIndex()
	{
		return this.index;
	}

	public final void setIndex(int index)
	{
		this.index = index;
	}

	public final ViewportModel getSeries()
	{
		return this.source;
	}

	public final AnnotationLayer getSelection()
	{
		return this.state;
	}

	public final void setSelection(AnnotationLayer selection)
	{
		this.state = selection;
	}

	public final SeriesViewDescription getDisplaySet()
	{
		return this.owner;
	}
}
