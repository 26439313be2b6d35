package MelvaVo;

/**
 * Decides whether an item is accepted.
 *
 */
public interface ItemFilter {
	
	/**
	 * Filter that accepts every input.
	 */
	public static final ItemFilter ALL = new ItemFilter() {
		public boolean accepts(Coordinate4D input) {
			return true;
		}
	};
	
	public boolean accepts(Coordinate4D input);
}
