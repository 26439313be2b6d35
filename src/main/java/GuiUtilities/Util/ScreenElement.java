/*
 * Stores one screen's bounds and optional insets, copying both at construction so later changes to
 * the caller's objects leave them unchanged.
 */
package GuiUtilities.Util;

import java.awt.Insets;
import java.awt.Rectangle;

public class ScreenElement
{
	/**
	 * Holds the bounds and insets of a screen for ScreenConfiguration.
	 */
	public ScreenElement(Rectangle bounds, Insets insets)
	{
		mBounds = new Rectangle(bounds);
		mInsets = insets != null ? (Insets)insets.clone() : null;
	}
	public Rectangle getBounds()
	{
		// Returns the stored Rectangle itself, not a copy, so a caller that changes it changes
		// this element.
		return mBounds;
	}
	public Insets getInsets()
	{
		return mInsets;
	}
	public String toString()
	{
		return "ScreenElement [bounds=" + mBounds + ",insets=" + mInsets + "]";
	}
	private final Rectangle mBounds;
	private final Insets mInsets;
}
