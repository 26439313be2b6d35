package MelvaVo;

import SolneRix.AbstractSeriesHeader;
import SolneRix.DisplayShutter;
import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;

import UserXml.XmlUser;

import java.math.BigInteger;
import java.util.UUID;

import org.apache.commons.lang.enums.Enum;

/**
 * Header of a series of image snapshots being composed (key images, print film): a new series
 * UID, the content description and series number the user may change, and the user as content
 * creator. Each image added gets the next image id; the study is that of the first image added.
 */
public final class KeyImageEditorSeriesHeader extends AbstractSeriesHeader
{
	/**
	 * The kind of series being composed.
	 */
	public static final class Registered extends Enum
	{
		public static final Registered DEFAULT = new Registered("Default");
		/** The images of one study (a teaching case's images of a study). */
		public static final Registered STUDY = new Registered("Study");

		private Registered(String name)
		{
			super(name);
		}
	}

	public final XmlUser user;
	public final Registered registered;
	public final String seriesInstanceUid;
	public String description;
	public int seriesNumber;
	/**
	 * Next image id; ids start at 0 and only ever grow.
	 */
	private int imageCount = 0;
	private String studyInstanceUid;

	public KeyImageEditorSeriesHeader(XmlUser user, Registered registered, String description, int seriesNumber)
	{
		this.user = user;
		this.registered = registered;
		this.description = description;
		this.seriesNumber = seriesNumber;
		// A UUID-derived UID (root 2.25), unique without a registered root.
		UUID uuid = UUID.randomUUID();
		// Signum 1 reads the 16 bytes as unsigned, so the UID never has a minus sign.
		BigInteger value = new BigInteger(1, toBytes(uuid));
		this.seriesInstanceUid = "2.25." + value.toString();
	}

	private static byte[] toBytes(UUID uuid)
	{
		byte[] bytes = new byte[16];
		long hi = uuid.getMostSignificantBits();
		long lo = uuid.getLeastSignificantBits();
		for (int i = 0; i < 8; i++)
		{
			// Big-endian: byte 0 is the top byte of the most significant half, byte 15 the bottom
			// of the least.
			bytes[i] = (byte) (hi >>> (56 - 8 * i));
			bytes[8 + i] = (byte) (lo >>> (56 - 8 * i));
		}
		return bytes;
	}

	/**
	 * The id of the next image of the series; the snapshot keeps its own pixels and headers.
	 */
	public final synchronized ImageId createImageId(ImageSnapshot snapshot)
	{
		// The first snapshot fixes the study UID; later snapshots from other studies leave it
		// unchanged.
		if (studyInstanceUid == null)
		{
			studyInstanceUid = snapshot.getDataset().getSeriesHeader().getStudyInstanceUid();
		}
		// Synchronized, so concurrent calls never get the same id.
		return new ImageId(imageCount++);
	}

	/**
	 * Shares the lock with createImageId, so the count always matches the ids handed out.
	 */
	public final synchronized int getNumberOfImages()
	{
		return imageCount;
	}

	/**
	 * Series-level values only: the study UID (425), series UID (426), series number (428), content
	 * description (1404) and content creator (1407); images have no values of their own here.
	 */
	public final Object getElementValue(int imageIndex, int tag)
	{
		switch (tag)
		{
			case 425:
				return studyInstanceUid;
			case 426:
				return seriesInstanceUid;
			case 428:
				return new Integer(seriesNumber);
			case 1404:
				return description;
			case 1407:
				// Without a user there is no content creator.
				return user == null ? null : DicomUtilities.toDicomPerson(user);
			default:
				return null;
		}
	}

	public final int getImagePixelValueShift(int imageNumber) throws J2cMissingValueException
	{
		// Composed images have no such values, so the lookup reports them missing.
		throw new J2cMissingValueException("no pixel value shift in a composed series");
	}

	public final String getImageJ2cFileName(int imageNumber)
	{
		return "";
	}

	public final int getImageFrameNumber(int imageNumber) throws J2cMissingValueException
	{
		// Every composed image counts as frame 0.
		return 0;
	}

	public final boolean hasImagePercentile(int imageNumber, String percentile)
	{
		return false;
	}

	public final double getImagePercentile(int imageNumber, String percentile) throws J2cMissingValueException
	{
		throw new J2cMissingValueException("no percentiles in a composed series");
	}

	public final DisplayShutter getImageDisplayShutter(int imageNumber)
	{
		return null;
	}
}
