package MelvaVo;

import com.syrobex.tools.lib.Clamp;

/**
 * Direct a layer to keep in reference to a certain dataset.
 *
 */
	public final class ScrollPosition extends AxisTransform {

	private final DatasetSeries sequence;
	public int index;

	/**
	 * The default Constructor that subscribes to a certain dataset image and index.
	 * @param image A given dataset image.
	 * @param index The position within the dataset.
	 */
	public ScrollPosition(DatasetSeries image, int index) {
		this.sequence = image;
		this.index = index;
	}
	
	private ScrollPosition(ScrollPosition other) {
		this(other.sequence, other.index);
	}

	// ================================================================================
	// + AxisTransform Implementation
	// ================================================================================
	
	public final AxisTransform inverse() {
		return new ScrollPosition(this);
	}

	public final StackPosition getScale() {
		return new StackPosition(index);
	}

	/**
	 * Adds the rounded value to index with no bounds check and returns that rounded step.
	 */
	public final double transform(double value, boolean constrain) {
		long set = Math.round(value);
		this.index += set;
		return set;
	}

	public final double transform(double value) {
		int previous = this.index;

		int set = (int) Math.round(value);
		// Clamps index + step into [0, groupCount - 1], then stores the clamped value minus the
		// step. With index 8, step 5 and 10 groups: clamp(13) = 9, index becomes 4, returns -4.
		this.index = Clamp.clamp(this.index + set, 0, sequence.getContextSeries().size() - 1) - set;
		return this.index - previous;
	}
}
