package MelvaVo;

/**
 * One step of a DICOM upload (see DicomUploader's states); its text describes the step.
 */
public final class UploadStatus
{
    private final String description;

    public UploadStatus(String description)
    {
        this.description = description;
    }

    public final String getDescription()
    {
        return description;
    }

    /**
     * Returns the description, so a status prints as its text.
     */
    public final String toString()
    {
        return description;
    }
}
