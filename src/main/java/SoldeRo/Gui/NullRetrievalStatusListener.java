/*
 * A shared no-op RetrievalStatusListener for callers that need a listener but want no status
 * updates. The private constructor makes the getInstance object the only instance.
 */
package SoldeRo.Gui;

public class NullRetrievalStatusListener implements RetrievalStatusListener {
    private static final NullRetrievalStatusListener mInstance = new NullRetrievalStatusListener();

    private NullRetrievalStatusListener() {
    }

    public static NullRetrievalStatusListener getInstance() {
        return mInstance;
    }

    public void updateRetrievalStatus() {

    }
}
