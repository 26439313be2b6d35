package MelvaVo;

import java.util.EventObject;

public class ViewerEvent2 extends EventObject
{
	/**
	 * The event source is always an ImageFactory.
	 */
	public ViewerEvent2(ImageFactory source)
	{
		super(source);
	}
}
