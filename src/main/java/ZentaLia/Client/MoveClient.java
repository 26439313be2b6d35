/*
 * Sends one DICOM move request, asking a remote host to send the studies or series described by a
 * MoveRequest to a destination application entity. The constructor stores its own MoveRequest
 * instance along with the connection parameters and the destination. move checks the cancel flag,
 * then moveStudiesOrSeries runs a MoveScu with the request's DICOM object. A false result or a
 * DicomException becomes a DicomClientException.
 */
package ZentaLia.Client;

import ZentaLia.Pacs.MoveRequest;
import ZentaLia.Services.DicomConnectionParameters;
import ZentaLia.Services.MoveScu;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellationException;

/**
 * Conduit for moving studies from one host to another.
 */
public class MoveClient implements Cancellable
{
	private	final	MoveRequest					mMoveRequest;
	private final    DicomConnectionParameters    mConnectionParameters;
	private	final	String						mDestinationAe;
	
	private boolean									mCancelled;
	
	/**
	 * Builds a new instance of this class that allows for high level
	 * access to move a study or series from one host to another.
	 */
	public MoveClient(final MoveRequest moveRequest, final DicomConnectionParameters connectionParameters, final String destinationAe)
	{
		// The request is rebuilt through MoveRequest's constructor, so the client holds its own
		// instance rather than the caller's.
		this.mMoveRequest = new MoveRequest(moveRequest);
		this.mConnectionParameters = connectionParameters;
		this.mDestinationAe = destinationAe;
	}
	
	public void cancel ()
	{
		mCancelled = true;
	}
	
	public void move() throws DicomClientException
	{
		// The flag is checked only before the move starts; cancel during a running transfer does
		// not interrupt moveStudies.
		if (mCancelled)
		{
			throw new CancellationException ("User cancelled");
		}
		moveStudiesOrSeries(mMoveRequest, mConnectionParameters, mDestinationAe);
	}
		
	private static void moveStudiesOrSeries(final MoveRequest moveRequest, final DicomConnectionParameters connectionParameters,
												final String destinationAe)
			throws DicomClientException
	{
		MoveScu moveScu = new MoveScu(connectionParameters);
		moveScu.setDebug(DebugManager.getDefault());
		try
		{
			DebugManager.getDefault().printTrace("Making a DICOM move request from \"" +
					connectionParameters + "\" to \"" + destinationAe + "\" " + moveRequest);
			boolean moveSuccess = moveScu.moveStudies(moveRequest.getDicomObject(), destinationAe);
			// A false result carries the scu's own error details as the exception message.
			if (!moveSuccess)
			{
				throw new DicomClientException(moveScu.getErrorDetails());
			}
		}
		catch (DicomException e)
		{
			throw new DicomClientException("In MoveClient.moveStudiesOrSeries(), " +
						"could not convert the moveRequest into a DicomObject" +
						"moveScu.getErrorDetails() " + e.getMessage(), e);
		}
	}
}

// ** EOF **
