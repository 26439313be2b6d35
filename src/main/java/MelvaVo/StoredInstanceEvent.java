package MelvaVo;

/**
 * Named event; the name is set separately from the constructor argument. For a stored instance
 * the name is its SOP instance UID and the other fields say where it belongs.
 */
public class StoredInstanceEvent extends DicomStoreEvent
{

    public StoredInstanceEvent(String s)
    {
        // s goes to DicomStoreEvent; the name field below stays null until set.
        super(s);
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    /**
     * Public, so it can be set directly as well as through setName.
     */
    public String name;

    /** The stored instance's series, study, patient and series description. */
    public String seriesUid;
    public String studyUid;
    public String patientId;
    public String description;
}
