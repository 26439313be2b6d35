package MelvaVo;

//something that can report whether it is active.
public interface Toggleable {
	
	/**
	 * Reports whether the thing is currently active.
	 */
	public boolean isActive();
	
}
