/*
 * Builds JVM-local object-reference drag-and-drop flavors, one for image views and one for print
 * composer data. createImageViewFlavor tags a flavor with a view's identity hash code as its
 * human-presentable name, and getViewHashCode reads that number back. The read only succeeds for
 * flavors equal to IMAGE_VIEW_FLAVOR. DataFlavor.equals ignores the presentable name, so a tagged
 * flavor still equals the shared constant.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.datatransfer.DataFlavor;

public final class ImageViewDataFlavors
{
    public static final DataFlavor IMAGE_VIEW_FLAVOR;
    public static final DataFlavor PRINT_COMPOSER_FLAVOR;

    /**
     * The String constructor throws ClassNotFoundException when the named class cannot be loaded.
     * Wrapping it as an unchecked exception makes initialization of this class fail.
     */
    static
    {
        try
        {
            IMAGE_VIEW_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref;class=Viewer.Gui.ViewingArea.ImageView");
        }
        catch (ClassNotFoundException e)
        {
            throw new WrappedException(e);
        }

        try
        {
            PRINT_COMPOSER_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref;class=Viewer.DicomPrint.Composer.PrintComposerFrame$PrintComposerDragAndDropData");
        }
        catch (ClassNotFoundException e)
        {
            throw new WrappedException(e);
        }
    }

    public static DataFlavor createImageViewFlavor(ImageView view)
    {
        // The view is identified by its identity hash as text: a hash of 12345 gives the
        // presentable name "12345".
        return new DataFlavor("application/x-java-jvm-local-objectref;class=Viewer.Gui.ViewingArea.ImageView",
                new StringBuffer().append("").append(System.identityHashCode(view)).toString());
    }

    public static Integer getViewHashCode(DataFlavor flavor)
    {
        if (!flavor.equals(IMAGE_VIEW_FLAVOR))
        {
            return null;
        }
        try
        {
            // A presentable name that is not a decimal integer, such as that of the untagged
            // constant, yields null.
            return new Integer(flavor.getHumanPresentableName());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
