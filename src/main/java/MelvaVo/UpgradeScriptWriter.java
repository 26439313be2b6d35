/*
 * Writes an upgrade script made of bracketed sections of key = value lines: an upgrade-cleaner
 * section, then sections for the clinical viewer, its library and Java, each giving the latest and
 * minimum version, the installer and the release notes. It runs from the command line as "-upgrade
 * <output file>".
 */
package MelvaVo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public final class UpgradeScriptWriter {

  private static final String JAVA_VERSION = "1-6-0-P3";
  private static final String UPGRADE_FLAG = "-upgrade";
  private static final String UPGRADE_SECTION = "UPGRADE";
  private static final String UPGRADE_CLEANER_EXE = "windowsUpgradeCleaner.exe";
  private static final String CLINICAL_VIEWER_VERSION = "1-3-2-P1-B20";
  private static final String CLINICAL_VIEWER_ZIP = "cviewer_upgrade.zip";
  private static final String RELEASE_NOTES_FILE = "MelvaVoReleaseNotes.html";
  private static final String CLINICAL_VIEWER_LIBRARY_VERSION = "1-1-1-P1";
  private static final String CLINICAL_VIEWER_LIBRARY_ZIP = "cviewerlibs_upgrade.zip";
  private static final String JAVA_MINIMUM_VERSION = "1-4-0-P1";
  private static final String JAVA_INSTALLER_EXE = "cviewer_install.exe";

  private static void writeCleanerSection(PrintWriter printWriter) {
    // The header string carries its own newline, so println leaves a blank line after each section
    // header.
    printWriter.println("[" + UPGRADE_SECTION + "]\n");
    // The key name comes from ApplicationUpgrader.windowsKey, so its exact text is decided there;
    // the installer key in writeSection is built the same way.
    String cleanerKey = ApplicationUpgrader.windowsKey("UPGRADE_SCRIPT");
    printWriter.println(cleanerKey + " = " + UPGRADE_CLEANER_EXE);
    printWriter.println("");
  }

  private static void writeSection(PrintWriter printWriter, String appName, String latestVersion, String minVersion,
      String installerName, String releaseNotes) {
    printWriter.println("[" + appName + "]\n");
    printWriter.println("LATEST_VERSION = " + latestVersion);
    printWriter.println("MINIMUM_VERSION = " + minVersion);
    String installerKey = ApplicationUpgrader.windowsKey("INSTALLER");
    printWriter.println(installerKey + " = " + installerName);
    printWriter.println("RELEASE_NOTES = " + releaseNotes);
    printWriter.println("");
  }

  private static void writeClinicalViewerSection(PrintWriter printWriter) throws VersionException {
    // The latest version is whatever the running PacsApplication reports, while the minimum
    // version is the fixed constant.
    writeSection(printWriter,
        "ClinicalViewer",
        new PacsApplication().toString(),
        CLINICAL_VIEWER_VERSION,
        CLINICAL_VIEWER_ZIP,
        RELEASE_NOTES_FILE);
  }

  private static void writeLibrarySection(PrintWriter printWriter) throws VersionException {
    writeSection(printWriter,
        "ClinicalViewerLibrary",
        new ClinicalViewerLibraryVersion().toString(),
        CLINICAL_VIEWER_LIBRARY_VERSION,
        CLINICAL_VIEWER_LIBRARY_ZIP,
        RELEASE_NOTES_FILE);
  }

  private static void writeJavaSection(PrintWriter printWriter) throws VersionException {
    writeSection(printWriter,
        "Java",
        JAVA_VERSION,
        JAVA_MINIMUM_VERSION,
        JAVA_INSTALLER_EXE,
        RELEASE_NOTES_FILE);
  }

  private static void writeScript(String scriptFileName) throws IOException,
      VersionException {
    // FileOutputStream creates the file or truncates an existing one before any section is
    // written, and the sections appear in the order they are called.
    PrintWriter printWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(scriptFileName)));
    writeCleanerSection(printWriter);
    writeClinicalViewerSection(printWriter);
    writeLibrarySection(printWriter);
    writeJavaSection(printWriter);
    printWriter.close();
  }

  private static void runCommandLine(String[] args) {
    // Any argument count other than two, or a first argument other than the flag, prints the usage
    // line and exits with status 1.
    if ((args.length != 2) || !args[0].equals(UPGRADE_FLAG)) {
      System.out.println("Arguments: " + UPGRADE_FLAG + " out.upgrade");
      System.exit(1);
    }
    try {
      writeScript(args[1]);
    }
    catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
}
