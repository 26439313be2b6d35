/*
 * Holds a pair of inclusive indices in public, mutable fields.
 */
package MelvaVo;

/**
 * An inclusive range of ROI pixel indices.
 */
public final class IndexRange
{
	public int first;
	public int last;

	public IndexRange(final int first, final int last)
	{
		this.first = first;
		this.last = last;
	}

	public final int getFirst()
	{
		return this.first;
	}

	public final int getLast()
	{
		return this.last;
	}

	public final int getCount()
	{
		// Both ends are inclusive, hence +1. First 3 and last 7 give 5; equal ends give 1; last =
		// first − 1 gives 0.
		return this.last - this.first + 1;
	}

	public final String toString()
	{
		return "ROI index range: first pixel " + this.first + " last pixel " + this.last;
	}
}
