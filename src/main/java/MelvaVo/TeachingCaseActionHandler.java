/*
 * Routes teaching-case commands to the window's TeachingCaseManager. They remove the current key
 * image, clear all images after confirmation, start a new case, or add presentation states when
 * sending to PACS. Unknown commands do nothing.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class TeachingCaseActionHandler extends ActionCallback {
    public final void handleCommand(ActionEvent event) {
        // The frame found from the event must be a ModuleContext, or the cast fails.
        TeachingCaseManager caseManager = ((ModuleContext) EventUtil.findViewerFrame(event)).getTeachingCaseManager();

        if(event.getActionCommand().equals("REMOVE_TEACHING_CASE_IMAGE")) {
            caseManager.removeCurrentKeyImage();
            return;
        } else if(event.getActionCommand().equals("REMOVE_ALL_TEACHING_CASE_IMAGES")) {
            caseManager.clearWithConfirmation();
            return;
        } else if(event.getActionCommand().equals("CLEAR_TEACHING_CASE")) {
            caseManager.newCase();
            return;
        } else if(event.getActionCommand().equals("SEND_TEACHING_CASE_TO_PACS")) {
            caseManager.addPresentationStates();
        }
    }
}
