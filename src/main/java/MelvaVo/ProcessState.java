package MelvaVo;

import org.apache.commons.lang.enums.Enum;

/**
 * The state of a process of the local DICOM service, as the service reports it by name.
 */
public final class ProcessState extends Enum
{
    public static final ProcessState unknown = new ProcessState("unknown");
    public static final ProcessState running = new ProcessState("running");
    public static final ProcessState stopped = new ProcessState("stopped");
    public static final ProcessState error = new ProcessState("error");

    private ProcessState(String name)
    {
        super(name);
    }

    /**
     * The state of the given name; unknown for a name that is none of them.
     */
    public static ProcessState fromName(String name)
    {
        // Looks the name up among the four instances above; the match is exact, so case must
        // agree. Null or unknown names give null here.
        ProcessState state = (ProcessState) getEnum(ProcessState.class, name);
        // Never returns null.
        return state == null ? unknown : state;
    }
}
