/*
 * Carries a layout protocol and a study key from a viewer window to listeners; both are set once
 * in the constructor and only read afterwards, through the getters or, for the study key, the
 * public field.
 */
package MelvaVo;

import java.util.EventObject;

public class LayoutProtocolDeterminedEvent extends EventObject
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final LayoutProtocol stateInfo;
    public final StudyKey selectionInfo;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public LayoutProtocolDeterminedEvent(final ViewerWindow source, final LayoutProtocol stateInfo, final StudyKey selectionInfo)
    {
        // EventObject throws IllegalArgumentException for a null source, so a window is required.
        super(source);
        this.stateInfo = stateInfo;
        this.selectionInfo = selectionInfo;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public LayoutProtocol getStateInfo()
    {
        return stateInfo;
    }

    public StudyKey getSelectionInfo()
    {
        return selectionInfo;
    }
}
