package Viewer.DicomPrint.Composer;

/**
 * Marker type used only to select the package-visible constructors of the companion classes.
 */
public class PrintComposerFrame$1 {
}
