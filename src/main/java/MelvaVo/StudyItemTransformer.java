/*
 * Turns each DICOM destination into a menu item whose action sends the selection with a progress
 * dialog, for the study and series menus.
 */
package MelvaVo;

import javax.swing.JMenuItem;

import org.apache.commons.collections.Transformer;

public final class StudyItemTransformer implements Transformer {

    private boolean studyLevel;

    /**
     * The study flag is accepted but never stored, and studyLevel stays false.
     */
    private StudyItemTransformer(SendToMenu s, boolean study)
    {
        sendToMenu = s;
    }

    public final Object transform(Object obj)
    {
        DicomServerConfig destination = (DicomServerConfig)obj;
        return new JMenuItem(new SendWithProgressAction(sendToMenu, destination));
    }

    /**
     * The predicate argument is ignored.
     */
    public StudyItemTransformer(SendToMenu s, boolean study, ServiceRunningPredicate servicerunningpredicate)
    {
        this(s, study);
    }

    private final SendToMenu sendToMenu;
}
