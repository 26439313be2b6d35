/*
 * A version descriptor built from a fixed version string; printVersion constructs one and prints
 * it, or prints the stack trace if VersionException is thrown.
 */
package MelvaVo;

public final class PacsApplication extends ProjectVersion
{
    public PacsApplication()
        throws VersionException
    {
        super("PACS-3-4-1-P107");
    }

    private static void printVersion()
    {
        try
        {
            Version viewerVersion = new PacsApplication();
            System.out.println("Version " + viewerVersion);
        }
        catch (VersionException ex)
        {
            ex.printStackTrace();
        }
    }

}
