package MelvaVo;

import SolneRix.ImageId;

/**
 * Simple null implementation of {@link ImageScaleStore}.
 */
public final class NullCalibrator implements ImageScaleStore
{
	/**
	 * Static immutable instance of this class.
	 */
	private static final ImageScaleStore INSTANCE = new NullCalibrator();

	/**
	 * @return the null instance
	 */
	public static ImageScaleStore getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Private constructor to prevent instantiation of this class. 
	 */
	private NullCalibrator()
	{
		// empty
	}

	/**
	 * Not implemented; always throws an {@link IllegalStateException}.
	 */
	@Override
	public void setScale(ImageId id, double scale)
	{
		throw new IllegalStateException("Image cannot be calibrated");
	}

	/**
	 * @return 1
	 */
	@Override
	public double getScale(ImageId id)
	{
		return 1;
	}

	/**
	 * @return false
	 */
	@Override
	public boolean hasScale(ImageId id)
	{
		return false;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void remove(ImageId id)
	{
		// no-op
	}
}
