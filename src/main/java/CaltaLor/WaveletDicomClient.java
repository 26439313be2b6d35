/*
 * A wavelet client that makes one request on an unconnected association: it sends a connect
 * request for its series and optional SOP instance. It adds no work per iteration. It also carries
 * a test-client flag and a DICOM object list, which it stores and returns but does not use itself.
 */
package CaltaLor;

import SolneRix.Message;
import SolneRix.State;

import java.util.List;

public class WaveletDicomClient extends AbstractWaveletClient {

	private String mSopInstanceUid;
	private List mDicomObjectList;
	private boolean mTestClient = false;

	public WaveletDicomClient(ProxyClient proxyClient, String seriesUid, String sopInstanceUid) {
		super(proxyClient, seriesUid);
		mSopInstanceUid = sopInstanceUid;
	}

	public WaveletDicomClient(ProxyClient proxyClient, String seriesUid) {
		// Leaves the SOP instance UID null.
		this(proxyClient, seriesUid, null);
	}
	
	public void setTestClient(boolean testClient) {
		mTestClient = testClient;
	}
	/**
	 * @return Returns whether this is a test client.
	 */
	public boolean isTestClient() {
		return mTestClient;
	}

    /* (non-Javadoc)
     * @see CaltaLor.AbstractWaveletClient#createOutgoingMessage()
     */
    protected Message createOutgoingMessage() {
    	// Only the UNCONNECTED state produces a message; the state is advanced before the request
    	// is built. Every later call returns null, so no further messages are sent.
    	if (getState() == State.UNCONNECTED) {
    		trace("Sending connect request");
    		advanceState(null);
    		return createConnectRequestMessage();
    	}
        return null;
    }

    /* (non-Javadoc)
     * @see CaltaLor.AbstractWaveletClient#handleNextIteration()
     */
    protected void handleNextIteration() {
    }
	
	public String getSopInstanceUid() {
		return mSopInstanceUid;
	}

    public void setDicomObjects(List dicomObjects) {
        mDicomObjectList = dicomObjects;
    }

    public List getDicomObjectList() {
        return mDicomObjectList;
    }
}
