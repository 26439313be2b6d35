package MelvaVo;

import java.util.EventObject;

public class ViewerEvent2 extends EventObject
{
	/**
	 * The event source is always an SeriesViewState.
	 */
	public ViewerEvent2(SeriesViewState source)
	{
		super(source);
	}
}
