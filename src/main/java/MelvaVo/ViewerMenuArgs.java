/*
 * Empty class; KeyReleaseHandler's public constructor takes one, and ToolbarMenu passes null.
 */
package MelvaVo;

public final class ViewerMenuArgs
{
}
