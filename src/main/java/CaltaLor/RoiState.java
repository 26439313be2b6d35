package CaltaLor;

import java.util.Vector;

/**
 * This class defines the states of an ROI as exchanged between a client and a server.
 */
public class RoiState
{
	//-------------------------------------------------------------------------
	// public methods
	//-------------------------------------------------------------------------

	/**
	 * Get the next state in our sequence. If we're in the last state,
	 * then we don't change.
	 * @return The next state.
	 */
	RoiState getNextState ()
	{
		// indexOf uses equals, which this class does not override, so only the three shared
		// constants are found; any other instance throws.
		int index = STATE_ORDER.indexOf (this);

		if (index < 0)
		{
			// Should never get here
			throw new IllegalStateException (
				"Connection in unknown state = [" +
				toString () +
				"]. (This should never happen!)");
		}

		index++;

		// Past the end, the index is clamped back to the last entry, so COMPLETE stays COMPLETE;
		// PENDING advances to REQUESTED, then COMPLETE.
		if (index == STATE_ORDER.size ())
		{
			index = STATE_ORDER.size () - 1;

			// Stay at top of list
			return (RoiState) STATE_ORDER.get (index);
		}

		return (RoiState) STATE_ORDER.get (index);
	}

	/**
	 * Convert to a string for logging.
	 * @return The string.
	 */
	public String toString ()
	{
		return mRoiState;
	}

	//-------------------------------------------------------------------------
	// private methods
	//-------------------------------------------------------------------------

	private RoiState ()
	{
	}

	private RoiState (String roiState)
	{
		mRoiState = roiState;
	}

	//-------------------------------------------------------------------------
	// public static
	//-------------------------------------------------------------------------

	/*! Pending state, i.e. not yet sent to the server.
	 */
	public static final RoiState PENDING = new RoiState ("PENDING");

	/*! The ROI has been requested from the server
	 */
	public static final RoiState REQUESTED = new RoiState ("REQUESTED");

	/*! The ROI has been received from the server
	 */
	public static final RoiState COMPLETE = new RoiState ("COMPLETE");

	//-------------------------------------------------------------------------
	// private static members
	//-------------------------------------------------------------------------

	/**
	 * Define the allowed ROI state order
	 */
	private static Vector STATE_ORDER = new Vector ();

	/**
	 * This runs after the constants above because static initializers go in source order; moving
	 * it above them would add nulls.
	 */
	static
	{
		STATE_ORDER.add (RoiState.PENDING);
		STATE_ORDER.add (RoiState.REQUESTED);
		STATE_ORDER.add (RoiState.COMPLETE);
	}

	//-------------------------------------------------------------------------
	// private members
	//-------------------------------------------------------------------------

	private String mRoiState;
}
