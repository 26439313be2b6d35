/*
 * Decides whether the "Send to" submenu is enabled for a search popup. It locates the
 * DicomSearchPane behind the popup event, takes its study groups or series groups depending on the
 * flag, and passes them to SendToMenu.canSendAll against the viewer's data store.
 */
package MelvaVo;

import java.util.EventObject;

import org.apache.commons.collections.Predicate;

public final class CanSendPredicate implements Predicate
{

    private CanSendPredicate(SendToMenu s, boolean study)
    {
        studyLevel = study;
    }

    /**
     * The argument must be an EventObject, such as the PopupMenuEvent that SendToMenu passes in.
     * The pane's Class object is resolved once and then cached in SendToMenu.fqClass.
     */
    public final boolean evaluate(Object obj)
    {
        EventObject evt = (EventObject)obj;
        DicomSearchPane pane = (DicomSearchPane)EventUtil.findComponent(evt, SendToMenu.fqClass == null ? (SendToMenu.fqClass = SendToMenu.classForName("MelvaVo.DicomSearchPane")) : SendToMenu.fqClass);
        SearchResultGroups groups;
        if (studyLevel)
            groups = pane.getStudyGroups();
        else
            groups = pane.getSeriesGroups();
        ViewerDataModel model = ViewerDataModel.getInstance();
        return SendToMenu.canSendAll(groups, model.getDataStore());
    }

    /**
     * Only the study flag is kept; the menu and predicate arguments are ignored.
     */
    public CanSendPredicate(SendToMenu s, boolean study, ServiceRunningPredicate servicerunningpredicate)
    {
        this(s, study);
    }

    private final boolean studyLevel;
    private SendToMenu sendToMenu;
}
