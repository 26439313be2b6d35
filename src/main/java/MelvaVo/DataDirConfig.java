/*
 * Reads and writes settings in a properties file named datadir.config under the install directory.
 * The settings are a data directory path, two disk watermark fractions and an optional database
 * directory. Getters for the three required keys throw IllegalStateException when a key is absent.
 * isValid catches that, and any parse error, logs it and returns false. validate checks only that
 * the keys are present, through requiredKey, while the 0 to 1 range checks are made only in
 * isValid. Setters write into getProperties() only.
 */
package MelvaVo;

import FileUtilities.PropertiesFile;

import LandeNor.DebugManager;

import java.io.File;

/**
 * <p/>
 * melvavo.data_directory must be set
 * melvavo.disk_high_watermark_fraction must be in the range 0-1
 * melvavo.disk_low_watermark_fraction must be in the range 0-1
 */
public final class DataDirConfig extends PropertiesFile {
    private static final String DATA_DIRECTORY_KEY = "melvavo.data_directory";
    private static final String HIGH_WATERMARK_KEY = "melvavo.disk_high_watermark_fraction";
    private static final String LOW_WATERMARK_KEY = "melvavo.disk_low_watermark_fraction";
    private static final String DATABASE_DIRECTORY_KEY = "melvavo.database_directory";

    public DataDirConfig() {
        // The public constructor always targets getConfigFile().
        super(getConfigFile(), "MelvaVo DataDir configuration");
    }

    private DataDirConfig(File f, String description) {
        super(f, description);
    }

    public void validate() throws MissingPropertiesException {
        requiredKey(DATA_DIRECTORY_KEY);
        requiredKey(HIGH_WATERMARK_KEY);
        requiredKey(LOW_WATERMARK_KEY);
    }

    public boolean isValid() {
        try {
            // Both bounds are inclusive. A non-numeric fraction makes parseDouble throw, which the
            // catch below turns into false.
            return getDataDirectory() != null &&
                    (getHighWatermarkFraction() >= 0 && getHighWatermarkFraction() <= 1) &&
                    (getLowWatermarkFraction() >= 0 && getLowWatermarkFraction() <= 1);
        } catch (Exception e) {
            DebugManager.getDefault()
                        .printException("Cannot validate all entries, so DataDirConfig is not valid", e);
            return false;
        }
    }

    public String getDataDirectory() {
        String key = getProperties().getProperty(DATA_DIRECTORY_KEY);
        if (key == null)
            throw new IllegalStateException(DATA_DIRECTORY_KEY + " does not exist");
        return key;
    }

    public void setDataDirectory(String dataDirectory) {
        getProperties().setProperty(DATA_DIRECTORY_KEY, dataDirectory);
    }


    public double getLowWatermarkFraction() {
        String key = getProperties().getProperty(LOW_WATERMARK_KEY);
        if (key == null)
            throw new IllegalStateException(LOW_WATERMARK_KEY + " does not exist");
        return Double.parseDouble(key);
    }

    public void setLowWatermarkFraction(double fraction) {
        getProperties().setProperty(LOW_WATERMARK_KEY, String.valueOf(fraction));
    }

    public double getHighWatermarkFraction() {
        String key = getProperties().getProperty(HIGH_WATERMARK_KEY);
        if (key == null)
            throw new IllegalStateException(HIGH_WATERMARK_KEY + " does not exist");
        return Double.parseDouble(key);
    }

    public void setHighWatermarkFraction(double fraction) {
        getProperties().setProperty(HIGH_WATERMARK_KEY, String.valueOf(fraction));
    }

    /**
     * Returns the caller's default when the key is absent; this key is never required.
     */
    public String getDatabaseDirectory(String defaultDirectory) {
        String key = getProperties().getProperty(DATABASE_DIRECTORY_KEY);
        return key == null ? defaultDirectory : key;
    }

    private void setDatabaseDirectory(String databaseDirectory) {
        getProperties().setProperty(DATABASE_DIRECTORY_KEY, databaseDirectory);
    }

    public static boolean configExists() {
        try {
            File configFile = getConfigFile();
            // False when the file is missing or unreadable. Any exception from resolving the
            // install directory is logged and also gives false.
            return configFile.exists() && configFile.canRead();
        } catch (Exception e) {
            DebugManager.getDefault().printException("Error getting the config file", e);
            return false;
        }
    }

    public static File getConfigFile() {
        return new File(ViewerFileUtils.getInstallDir(), "datadir.config");
    }

}
