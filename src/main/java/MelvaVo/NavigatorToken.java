/*
 * Carries no state; instances are only passed to other constructors.
 */
package MelvaVo;

public final class NavigatorToken {

    public NavigatorToken() {
    }
}
