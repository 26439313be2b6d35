package MelvaVo;

import FileUtilities.FileOperations;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Utility class for dicom upload operations.
 */
public final class SelvaZaTasks {

    /**
     * Create a task for the given objects.
     * 
     * @param pacsUrl
     *            The PACS server URL.
     * @param username
     *            The user credential.
     * @param password
     *            The user credential.
     * @param objects
     *            The instances to be uploaded. Filenames will be assigned
     *            automatically.
     */
    public static DicomUploader forObjects(URL pacsUrl, String username, String password, final DicomObject[] objects) {
        return new DicomUploader(pacsUrl, username, password, null) {
            public int getInstanceCount() {
                return objects.length;
            }

            public String getEntryName(int instanceIndex) throws DicomException {
                // The entry name comes from DICOM element 63 plus ".dcm"; two objects with the
                // same value get the same name.
                return objects[instanceIndex].getS(63) + ".dcm";
            }

            public void writeEntry(OutputStream out, int instanceIndex) throws DicomException, IOException {
                // The object is written with the boolean flag set to true, as the library defines.
                objects[instanceIndex].write(out, true);
            }
        };
    }

    /**
     * Create a task for the given files.
     * 
     * @param pacs
     *            The PACS server.
     * @param username
     *            The user credential.
     * @param password
     *            The user credential.
     * @param files
     *            The files to be uploaded.
     */
    public static DicomUploader forFiles(URL pacs, String username, String password, final File[] files) {
        return new DicomUploader(pacs, username, password, null) {
            public int getInstanceCount() {
                return files.length;
            }

            public String getEntryName(int instanceIndex) throws DicomException, IOException {
                // Names are built from the index, for example "file-0.dcm", so they are unique
                // within one upload.
                return new StringBuffer().append("file-").append(instanceIndex).append(".dcm").toString();
            }

            public void writeEntry(OutputStream out, int instanceIndex) throws DicomException, IOException {
                // The stream is closed in finally even when the copy fails; out is left open for
                // the caller.
                FileInputStream fis = new FileInputStream(files[instanceIndex]);
                InputStream input = new BufferedInputStream(fis);
                try {
                    FileOperations.copy(input, out);
                } finally {
                    input.close();
                }
            }
        };
    }

    /**
     * Create a task for the given objects.
     * 
     * @param pacsUrl
     *            The PACS server URL.
     * @param username
     *            The user credential.
     * @param password
     *            The user credential.
     * @param objects
     *            The instances to be uploaded. Filenames will be assigned
     *            automatically.
     * @param title
     *            The title to display on progress dialogs.
     */
    public static DicomUploader forObjectsNamed(URL pacsUrl, String username, String password, String title, final DicomObject[] objects) {
        return new DicomUploader(pacsUrl, username, password, title) {
            public int getInstanceCount() {
                return objects.length;
            }

            public String getEntryName(int instanceIndex) throws DicomException {
                return objects[instanceIndex].getS(63) + ".dcm";
            }

            public void writeEntry(OutputStream out, int instanceIndex) throws DicomException, IOException {
                objects[instanceIndex].write(out, true);
            }
        };
    }

    /**
     * Get a human-readable description of why the task failed, or return null
     * if the task did not fail.
     * 
     * @param task
     *            A completed upload task.
     */
    public static String describeFailure(DicomUploader task) {
        String errorMessage = null;
        // Successful tasks give null.
        if (task.isSuccess()) {
            return null;
        }
        // Only finished tasks are described; one still running also gives null.
        if (task.status != DicomUploader.COMPLETED) {
            return null;
        }
        // Cancellation is checked first, so it wins over any response code.
        if (task.cancelled) {
            errorMessage = "User cancelled";
        } else if (201 == task.responseCode) {
            errorMessage = new StringBuffer().append("Sent only ").append(task.imageCount).append(" of ").append(task.getInstanceCount()).append(" images").toString();
        } else if (404 == task.responseCode) {
            errorMessage = "SelvaZa server unavailable";
        } else if (task.errorMessage.length() > 0) {
            errorMessage = new StringBuffer().append("Error from the server: ").append(task.errorMessage).toString();
        } else {
            errorMessage = "Unable to send images to PACS";
        }

        return errorMessage;
    }
}
