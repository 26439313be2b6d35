/*
 * Contract for objects whose enabled state is set from a single boolean.
 */
package MelvaVo;

public interface Enableable2
{
    void applyEnabled(boolean enabled);
}
