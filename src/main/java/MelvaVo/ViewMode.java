package MelvaVo;

/**
 * Simple class to enumerate the distinct view modes.
 *
 */
public final class ViewMode {
	/**
	 * Instances are compared by identity; they carry no name or value.
	 */
	public static final ViewMode MODE_ONE = new ViewMode();
	public static final ViewMode MODE_TWO = new ViewMode();
	public static final ViewMode MODE_THREE = new ViewMode();
}
