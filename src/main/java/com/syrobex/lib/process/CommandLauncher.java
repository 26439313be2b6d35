/*
 * Builds the argument list of an external command, whose first element is the program to run, and
 * keeps a running count of the characters that list takes when joined with spaces. It starts the
 * command with Runtime.exec. launch also passes the child's stdout and stderr to two started
 * StreamGobbler objects tagged with the application name, while launchProcess leaves those streams
 * to the caller. The application name is used only for labels and trace output, never as the
 * executable.
 */
package com.syrobex.lib.process;

import LandeNor.Debug;
import LandeNor.DebugManager;

import LanriRio.StreamGobbler;

import StringUtilities.StringJoin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CommandLauncher {

    private String mApplicationName;
    /**
     * Raw list of String parameters; index 0 is what exec runs.
     */
    private List   mCommand = new ArrayList();
    /**
     * Sum of each parameter's length plus one separating space per parameter.
     */
    private int    mCommandLineLength = 0;
    
    public CommandLauncher(String applicationName, String firstParameter) {
        mApplicationName = applicationName;
        appendParameter(firstParameter);
    }

    public CommandLauncher(String applicationName, String[] command) {
        mApplicationName = applicationName;
        appendParameters(command);
    }
    
    /**
     * For example, "ls" and "-l" add 3 and 3, so the result is 6 - 1 = 5, the length of "ls -l".
     */
    public int getCommandLineLength() {
        // subtract one for the last space
        return mCommandLineLength - 1;
    }

    public void appendParameter(String parameter) {
        mCommand.add(parameter);
        // Add one for a space after the parameter
        mCommandLineLength += parameter.length() + 1;
    }

    public void appendParameters(List newParameters) {
        for (Iterator i = newParameters.iterator(); i.hasNext();) {
            String newParameter = (String) i.next();
            appendParameter(newParameter);
        }
    }
    
    public void appendParameters(String[] newParameters) {
        appendParameters(Arrays.asList(newParameters));
    }

    public void removeLastParameter() {
        int lastValidParameter = mCommand.size() - 1;
        // Refuses when only the first element remains, so the program itself can never be removed.
        if (lastValidParameter < 1) {
            throw new IndexOutOfBoundsException("There are no parameters to remove");
        }

        // The removed parameter's length is needed to keep mCommandLineLength in step with the
        // list.
        String lastParameter = (String) mCommand.get(lastValidParameter);
        mCommand.remove(lastValidParameter);
        
        // Subtract one for the space
        mCommandLineLength -= lastParameter.length() + 1;
    }

    public String toString() {
        return new StringBuffer()
            .append("CommandLauncher[ ")
            .append(StringJoin.commandLineJoin(getCommandArray()))
            .append(" ]")
            .toString(); 
    }
    
    public String getApplicationName() { 
        return mApplicationName;
    }

    String[] getCommandArray() {
        return (String[])mCommand.toArray(new String[mCommand.size()]);
    }

    public Process launchProcess() throws IOException {
        DebugManager.getDefault().printTrace(
                new StringBuffer()
                    .append("About to launch ").append(mApplicationName)
                    .append(" using: ").append(this)
                    .toString());
        
        // exec receives the parameters as an array, not as one joined command line.
        Process p = Runtime.getRuntime().exec(getCommandArray());
        
        // Close the external process's STDIN.
        p.getOutputStream().close();        
        return p;
    }

    public Process launch() throws IOException {
        return launch(DebugManager.getDefault(), DebugManager.getDefault());
    }
    
    /**
     * stdout and stderr are sent to the given Debug targets; the no-argument launch uses the
     * default manager for both.
     */
    public Process launch(Debug stdout, Debug stderr) throws IOException {
        Process p = launchProcess();

        StreamGobbler outputGobbler = new StreamGobbler(
                p.getInputStream(), 
                new StringBuffer().append(mApplicationName).append(" STDOUT").toString(), stdout);
        
        StreamGobbler errorGobbler = new StreamGobbler(
                p.getErrorStream(), 
                new StringBuffer().append(mApplicationName).append(" STDERR").toString(), stderr);

        outputGobbler.start();
        errorGobbler.start();

        return p;
    }
}
