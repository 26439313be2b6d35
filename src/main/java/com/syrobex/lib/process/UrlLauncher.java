/*
 * Opens a URL in an external program. When os.name is exactly "Linux" it runs htmlview with the
 * URL as its argument. Any other value writes an Internet Shortcut file to the temp directory and
 * opens it through rundll32 with shdocvw.dll,OpenURL. In that branch a background thread waits for
 * the launched process to end and then deletes the shortcut, and the file is also marked for
 * deletion at JVM exit. Optionally, earlier shortcuts with the same prefix are swept up each time
 * a new one is made.
 */
package com.syrobex.lib.process;

import LandeNor.Debug;
import LandeNor.DebugManager;

import StringUtilities.ToString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

public class UrlLauncher {

    /**
     * Suffix given to every shortcut file; together with the prefix it marks the files the sweep
     * may delete.
     */
    private static final String URL_FILE_SUFFIX = ".url";
    
    private URL     mUrl;
    private Debug   mDebug;
    private boolean mDeleteOldTempFiles;
    private String  mTempFilePrefix;

    /**
     * The prefix goes to File.createTempFile, which rejects prefixes shorter than three
     * characters.
     */
    public UrlLauncher(URL url, String tempFilePrefix, boolean deleteOldTempFiles) {
        mUrl                = url;
        mTempFilePrefix     = tempFilePrefix;
        mDeleteOldTempFiles = deleteOldTempFiles;
        mDebug              = DebugManager.getDefault();
    }

    public Process launch() throws IOException  {
        Process p;
        if ("Linux".equals(System.getProperty("os.name"))) {
            p = linuxLaunch();
        } else {
            // The file must be written before rundll32 starts, because its absolute path is the
            // argument.
            File urlFileName = createUrlFile(mUrl.toExternalForm());
            p = launchUrlFile(urlFileName);

            // Delete the temp file once the launched process exits.
            FileRemover fileRemover = new FileRemover(p, urlFileName);
            Thread      removerThread = new Thread(fileRemover);
            removerThread.start();
        }
        
        return p;
    }

    private Process linuxLaunch() throws IOException {
        CommandLauncher launcher = new CommandLauncher("Linux Browser", "htmlview");
        launcher.appendParameter(mUrl.toExternalForm());
        return launcher.launch();
    }
    
    private Process launchUrlFile(File urlFileName) throws IOException  {
        CommandLauncher launcher = new CommandLauncher("rundll32.exe", "rundll32.exe");
        launcher.appendParameter("shdocvw.dll,OpenURL");
        launcher.appendParameter(urlFileName.getAbsolutePath());
        return launcher.launch();
    }
    
    private File createUrlFile(String url) throws IOException  {
        // deleteOnExit covers a JVM that exits before the remover thread has deleted the file.
        File   tempFile = File.createTempFile(mTempFilePrefix, URL_FILE_SUFFIX);
        tempFile.deleteOnExit();
        
        // Shortcut format: an [InternetShortcut] section followed by a URL= line holding the URL's
        // external form.
        String fileContents = new StringBuffer()
            .append("[InternetShortcut]\nURL=")
            .append(url).toString();
        
        mDebug.printTrace(
            new StringBuffer()
                .append("Creating temporary URL file: '")
                .append(tempFile.getAbsolutePath())
                .append("',").append("contents: [").append(fileContents).append("]")
                .toString());
        
        // Runs after createTempFile, so the new file already exists and survives only because the
        // filter excludes its name.
        if (mDeleteOldTempFiles) {
            deleteTempUrlFiles(tempFile);
        }
        
        // false means overwrite, replacing the empty file that createTempFile made.
        BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile, false));
        writer.write(fileContents);
        writer.close();
        
        return tempFile;
    }

    private void deleteTempUrlFiles(final File tempUrlFileToIgnore) {
        File tempDir = tempUrlFileToIgnore.getParentFile();
        
        mDebug.printTrace(
                new StringBuffer()
                    .append("Finding and deleting temp URL files in ")
                    .append(tempDir.getAbsolutePath())
                    .append(" except for ")
                    .append(tempUrlFileToIgnore.getName())
                    .toString());

        // Matches on name alone: with prefix "view", a leftover "view123.url" is deleted while the
        // new "view456.url" is kept.
        File[] tempUrlFilesToDelete = tempDir.listFiles(
                new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return (
                                !name.equals(tempUrlFileToIgnore.getName()) && 
                                name.startsWith(mTempFilePrefix) && 
                                name.endsWith(URL_FILE_SUFFIX));
                    }
        });

        mDebug.printTrace(
                new StringBuffer()
                    .append("Temp URL files to delete: ")
                    .append(ToString.array(tempUrlFilesToDelete))
                    .toString());

        for (int i = 0; i < tempUrlFilesToDelete.length; ++i) {
            File oldTempUrlFile = tempUrlFilesToDelete[i];
            mDebug.printTrace(
                    new StringBuffer()
                        .append("Deleting temp URL file ")
                        .append(oldTempUrlFile.getName()).toString());
            // The boolean result is not checked, so a file that cannot be removed stays until a
            // later sweep matches it again.
            oldTempUrlFile.delete();
        }
    }

    /**
     * Holds one process/file pair; run blocks its own thread until that process ends.
     */
    private static class FileRemover implements Runnable {
        private final Process mProcess;
        private final File    mFile;

        public FileRemover(Process process, File file) {
            mProcess = process;
            mFile = file;
        }

        public void run() {
            // Wait for the process to exit, then delete the file.
            boolean exited = false;
            // waitFor is retried after every interruption, so the file is deleted only once the
            // process has really exited.
            while (!exited) {
                try {
                    mProcess.waitFor();
                    exited = true;
                } catch (InterruptedException ex) {
                    // Ignore and go back to waiting for the process.
                }
            }

            mFile.delete();
        }
    }
}
