/*
 * Lets an implementor report whether it handles a given string key.
 */
package MelvaVo;

public interface KeyMatcher {

	public boolean supportsKey( String key );

}
