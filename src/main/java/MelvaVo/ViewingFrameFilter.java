package MelvaVo;

import org.apache.commons.collections.Predicate;

/**
 * Used to filter a list of ViewerFrame2s by ItemKind.
 */
public final class ViewingFrameFilter implements Predicate
{
	private final ItemKind frameType;

	ViewingFrameFilter(final ItemKind frameType)
	{
		this.frameType = frameType;
	}

	/**
	 * Throws ClassCastException for objects that are not SessionFrame; kinds are compared by
	 * reference.
	 */
	public final boolean evaluate(final Object frame)
	{
		return ((SessionFrame)frame).appContext == this.frameType;
	}
}
