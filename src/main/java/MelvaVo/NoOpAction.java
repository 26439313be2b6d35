/*
 * Annotation tool fixed at the zero coordinate that always reports itself not ready.
 */
package MelvaVo;

public final class NoOpAction
    extends MultiLineTextTool
{
    public NoOpAction()
    {
        super(Coordinate4D.ZERO);
    }

    public final boolean isReady()
    {
        return false;
    }
}
