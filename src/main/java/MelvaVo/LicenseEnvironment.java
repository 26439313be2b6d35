package MelvaVo;

import java.io.IOException;

/**
 * The values that the viewer's launcher hands to the licence check, read from Java system
 * properties (-D) or else from environment variables of the same name in upper case with '_'
 * for '.': the checksum of the licence public key, the workstation's hardware id and the licence
 * registration command.
 */
public final class LicenseEnvironment
{
    public static final String KEY_CHECKSUM = "melvavo.license.keychecksum";
    public static final String HARDWARE_ID = "melvavo.license.hardwareid";
    public static final String COMMAND_PATH = "melvavo.license.command";
    public static final String COMMAND_TARGET = "melvavo.license.commandtarget";

    private LicenseEnvironment()
    {
    }

    private static String get(String name)
    {
        String value = System.getProperty(name);
        if (value == null)
        {
            // A -D property wins; otherwise melvavo.license.hardwareid is looked up as
            // MELVAVO_LICENSE_HARDWAREID.
            value = System.getenv(name.toUpperCase().replace('.', '_'));
        }
        return value;
    }

    public static String getKeyChecksum()
    {
        return get(KEY_CHECKSUM);
    }

    public static String getHardwareId()
    {
        return get(HARDWARE_ID);
    }

    /**
     * The launcher's licence override is not rebuilt here: there is never an override, so a
     * licence's host binding stays in force.
     */
    public static String getLicenseOverride()
    {
        return null;
    }

    public static String getCommandPath()
    {
        return get(COMMAND_PATH);
    }

    public static String getCommandTarget()
    {
        return get(COMMAND_TARGET);
    }

    /**
     * Runs the command and waits for it; nothing runs when no command is configured.
     */
    public static int execute(String[] command)
    {
        // An empty command or a missing program returns -1 without starting anything.
        if (command.length == 0 || command[0] == null)
        {
            return -1;
        }
        try
        {
            Process process = Runtime.getRuntime().exec(command);
            // Blocks until the process ends and returns its exit code.
            return process.waitFor();
        }
        catch (IOException e)
        {
            DebugLog.exception("Unable to run " + command[0], e);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so that callers still see the interruption; -1 is
            // returned as on failure.
            Thread.currentThread().interrupt();
        }
        return -1;
    }
}
