/*
 * Maps one string to another, for example filling message placeholders.
 */
package MelvaVo;

public interface TextFormatter  {

	public String format( String source );

}
