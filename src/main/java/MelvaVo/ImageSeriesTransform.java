/*
 * Maps between positions in an ordered stack of images and a shared frame of reference. The
 * constructor builds a MatrixTransform from an origin and three spacing vectors. transformPoint
 * applies it forward, while findImage applies its inverse and picks a slice by rounding the z
 * coordinate. deltaTransform maps a viewer-space offset by mapping both of its ends. All fields
 * are final and set once in the constructor.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import SolneRix.ImageId;

import com.syrobex.tools.lib.Clamp;

import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * A 3d Transform mapping points within a certain array of images onto their
 * own images.
 *
 * Once constructed, this class is immutable.
 */
public final class ImageSeriesTransform extends NavigationStrategy
{
	private final ImageId[] images;
	private final FrameOfReference parentKey;

	private final MatrixTransform transform;
	/**
	 * Holds the unit normal of the image plane (x cross y, normalized), not an inverse matrix.
	 * findImage hands it to the filter to decide whether the stack applies.
	 */
	private final Coordinate4D inverseTransform;
	private final double scale;

	public ImageSeriesTransform(final List images,
		final FrameOfReference parentKey, final Coordinate4D origin,
			final Coordinate4D xSpacing, final Coordinate4D ySpacing,
				final Coordinate4D zSpacing) throws ImageLoadException
	{
		// List order becomes slice index: element 0 is z = 0.
		this.images = (ImageId[])images.toArray(new ImageId[images.size()]);
		this.parentKey = parentKey;

		this.transform = createTransform(origin, xSpacing, ySpacing, zSpacing);
		this.scale = computeScale(xSpacing, ySpacing, zSpacing);
		final Coordinate4D zCross = xSpacing.cross(ySpacing);
		this.inverseTransform = zCross.normalize();
	}

	public static ImageSeriesTransform createFromFrames(
		final List frames, final FrameOfReference parentKey) throws ImageLoadException
	{
		final List images = CollectionUtilities.collect(frames, new Transformer()
		{
			public final Object transform(final Object parameter)
			{
				final ImageGeometry frame = (ImageGeometry)parameter;
				return frame.imageId;
			}
		});

		final ImageGeometry first = (ImageGeometry)frames.get(0);
		final ImageGeometry last = (ImageGeometry)frames.get(frames.size() - 1);

		final Coordinate4D firstOrigin = first.getOriginCopy();
		final Coordinate4D lastOrigin = last.getOriginCopy();
		// Spacing is the average step between first and last origins. For 5 frames with origins at
		// z = 0 and z = 8, scale is 1/4 and zSpacing is (0,0,2). An empty list fails on get(0).
		final double scale = 1.0 / (frames.size() - 1);
		final Coordinate4D zSpacing = lastOrigin.subtract(firstOrigin).scale(scale);
		return new ImageSeriesTransform(images, parentKey, first.getOriginCopy(),
			first.getXVectorCopy(), first.getYVectorCopy(), zSpacing);
	}

	private static MatrixTransform createTransform(final Coordinate4D origin,
		final Coordinate4D xSpacing, final Coordinate4D ySpacing, final Coordinate4D zSpacing)
			throws ImageLoadException
	{
		return new MatrixTransform(origin, xSpacing, ySpacing, zSpacing);
	}

	private static double computeScale(final Coordinate4D xSpacing,
		final Coordinate4D ySpacing, final Coordinate4D zSpacing)
	{
		final Coordinate4D zCross = xSpacing.cross(ySpacing);
		final Coordinate4D zCrossNormal = zCross.normalize();
		// Projects the slice step onto the plane normal, so only distance perpendicular to the
		// images counts. The absolute value keeps reversed stacks positive. With x = (1,0,0), y =
		// (0,1,0) and zSpacing (0.5,0,-2), the dot is -2 and the scale is 2.
		final double dot = zCrossNormal.dot(zSpacing);
		return Math.abs(dot);
	}

	// Transformer methods --------------------------------------------------------

	/** transform from frame of the series to the viewer key */
	public final ViewState transformPoint(final ImagePosition input)
	{
		final Coordinate4D inputSpacing = input.getPosition();
		final Coordinate4D parentCoordinate = this.transform.multiply(inputSpacing);
		return new ViewState(this.parentKey, parentCoordinate);
	}

	/** transform form viewer key to image, rounding to nearest frame */
	public final ImagePosition findImage(final ViewState input,
		final ImageId currentImage, final ItemFilter filter)
	{
		// The input must share this transform's frame of reference, compared with equals; anything
		// else throws IllegalArgumentException.
		if(!this.parentKey.equals(input.controller))
		{
			throw new IllegalArgumentException("Transformation from "
				+ this.parentKey + ", but input is " + input.controller);
		}
		// A filter that rejects the plane normal yields null instead of a position.
		if(filter.accepts(this.inverseTransform))
		{
			final Coordinate4D parentPoint = input.getPosition();
			final Coordinate4D imagePoint = this.transform.applyInverse(parentPoint);
			final double z = imagePoint.getZ();
			// The nearest slice is rounded and then held within the array. With 5 images, z = 2.6
			// picks 3, z = -0.4 picks 0, and z = 9.7 rounds to 10 and is held at 4. The returned
			// point keeps its unrounded z.
			final int index = (int)Math.round(z);
			final int clampedIndex = Clamp.clamp(index, 0, this.images.length - 1);
			final ImageId chosen = this.images[clampedIndex];
			return new ImagePosition(chosen, imagePoint);
		}
		return null;
	}

	/** transform a delta in the viewer key into the matching delta in image coordinates */
	public final Coordinate4D deltaTransform(final ViewState root, final Coordinate4D delta)
	{
		final ViewState offset = new ViewState(root.controller, root.getPosition().plus(delta));
		// Both ends of the delta are mapped and subtracted, so the origin offset of the transform
		// cancels out.
		final ImagePosition rootPosition = this.findImage(root, (ImageId) null);
		final ImagePosition offsetPosition = this.findImage(offset, (ImageId) null);
		return offsetPosition.getPosition().minus(rootPosition.getPosition());
	}

	/** determines whether the parent frame of reference UID matches the argument */
	public final boolean matchesKey(final FrameOfReference uid)
	{
		// Compares by identity, unlike findImage, which uses equals; an equal but distinct key
		// returns false here.
		if(uid == this.parentKey)
		{
			return true;
		}
		return false;
	}

	/** get the spatial scale represented by one image slice, in mm per image */
	public final double getScale(final ImageId image)
	{
		// The same per-slice spacing is returned for every image; the argument is not used.
		return this.scale;
	}
}
