package MelvaVo;

import SolneRix.ImageId;

import java.io.PrintStream;

public abstract class ImageNavigator {

	public final ImageStack owner;

	public ImageNavigator(ImageStack owner) {
		this.owner = owner;
	}

	public abstract void applyState(ImageGeometry geometry);

	public abstract void dump(PrintStream out, int x);

	public abstract NavigationStrategy getStrategy();

	public abstract ImageGeometry stateFor(ImageId id);

	/*
	 * Returns the non-scaled distance to the given image.
	 */
	public abstract double distanceTo(ImageId id);

	public abstract boolean isBusy();

	public abstract boolean isReady();

	public abstract boolean canNavigate();

	public final ImageStack getOwner() {
		return owner;
	}

	public abstract void reset();

	/*
	 * Find a neighbour of this position. Returns position -1 when none is
	 * found.
	 */
	public final StackPosition findNeighbour(ViewState position, ImageId reference,
			ItemFilter requirements) {
		// Position -1 is the "no neighbour" result returned on every failed path.
		StackPosition position2 = new StackPosition(-1);
		NavigationStrategy mValue = getStrategy();
		ViewerController velocity = position.controller;
		if (!mValue.canHandle(velocity)) {
			return position2;
		}
		ImagePosition requestedPosition = mValue.findPosition(position, reference,
				requirements);
		if (null == requestedPosition) {
			return position2;
		} else {
			ImageId id2 = requestedPosition.imageId;
			StackPosition slice = owner.getPosition(id2);
			ImageGeometry geo = stateFor(id2);
			double dimension = mValue.sliceWidth(id2);
			// If the reference point lies within half a slice width of the candidate's bounding
			// box, the candidate is taken as is.
			if (geo.getBoundingBox().distanceTo(position.getPosition()) <= dimension / 2) {
				return slice;
			}
			// An invalid position is passed straight back to the caller rather than searched
			// further.
			if (!owner.isValidPosition(slice)) {
				return slice;
			}
			if (!canNavigate()) {
				return position2;
			}
			// only the first and last slices of the stack are searched further
			if (slice.value == 0) {
				return searchInDirection(position, geo, dimension, slice, 1);
			}
			if (slice.value == owner.size() - 1) {
				return searchInDirection(position, geo, dimension, slice, -1);
			}
			return position2;
		}
	}

	private StackPosition searchInDirection(ViewState location,
			ImageGeometry geo, double sliceWidth, StackPosition start,
			int direction) {
		// Steps one slice inward from the edge to find which direction the stack runs.
		StackPosition id3 = start.offsetBy(direction);
		ImageId id4 = owner.getImage(id3);
		ImageGeometry gs4 = stateFor(id4);
		Point altOrigin = gs4.getOriginCopy();
		Point baseOrigin = geo.getOriginCopy();
		Point clickedRef = location.getPosition();
		Vector baseToAltOrigin = altOrigin.subtract(baseOrigin);
		Vector baseToClickRef = clickedRef.subtract(baseOrigin);
		double pseudoNormalAdjustment = 0.0;
		OrientationParallelism parallel = OrientationParallelism
				.getParallelism(pseudoNormalAdjustment, baseToClickRef,
						baseToAltOrigin);
		// Continues only when the click lies opposite the inward direction, that is, beyond the
		// edge of the stack.
		if (parallel != OrientationParallelism.ANTI_PARALLEL) {
			// don't navigate in this case.
			return new StackPosition(-1);
		}
		StackPosition basePosition = start;
		double distance = geo.getBoundingBox().distanceTo(location.getPosition());
		// The distance is rounded to a whole number of slices. For example, a distance of 7.4 with
		// width 2.5 gives 3 slices, counted outward from the edge.
		long integerSlices = Math.round(distance / sliceWidth);
		return basePosition.offsetBy(-direction * (int) integerSlices);
	}
}
