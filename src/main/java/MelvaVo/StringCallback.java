package MelvaVo;

/**
 * Callback that receives a single string.
 */
public interface StringCallback {
    /** Receives a string. */
    public void onString(String value);


}
