/*
 * Viewer action that is never active and builds an AnnotationsExtender only when the frame is a
 * ViewerWindow, returning null for any other SessionFrame.
 */
package MelvaVo;

/**
 * Action for the annotations tool.
 */
public final class AnnotationsTool extends ViewAction
{
    public final boolean isActive()
    {
        return false;
    }

    public final ViewerExtension createComponent(SessionFrame frame)
    {
        if (frame instanceof ViewerWindow)
        {
            return new AnnotationsExtender((ViewerWindow)frame);
        }
        return null;
    }

    public final String getName()
    {
        return "Annotations";
    }
}
