/*
 * Wraps a fixed library version string in a ProjectVersion, whose constructor may reject it with a
 * VersionException. A private helper builds one instance and prints it to standard output.
 */
package MelvaVo;

/**
 * Version of the Clinical Viewer Library
 */
public final class ClinicalViewerLibraryVersion extends ProjectVersion
{
    private static final String VERSION = "CLINICAL_VIEWER_LIBRARY-VER-3-5-5-P1";

    public ClinicalViewerLibraryVersion() throws VersionException
    {
        super(VERSION);
    }

    private static void printVersion()
    {
        try
        {
            Version myClinicalViewerLibraryVersion = new ClinicalViewerLibraryVersion();
            System.out.println("Version " + myClinicalViewerLibraryVersion.toString());
        }
        catch (VersionException e)
        {
            // A version that fails to parse is only reported with a stack trace, never rethrown.
            e.printStackTrace();
        }
    }
}
