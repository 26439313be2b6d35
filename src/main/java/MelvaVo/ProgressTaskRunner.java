/*
 * Runs a task through CallableUtilities while driving a progress panel, then reloads the profile
 * list and reports both results to a ProfileIdentifierListener. runWithProgress starts the panel
 * at 10. The wrapped Callable runs the task, sets the panel to 50, lists the profiles, and packs
 * the task's value and the profiles into a TaskResult. The CallListener is passed with
 * Invoker.EVENT_THREAD_INVOKER and forwards cancel and exception straight to the listener.
 * handleFinally sets the panel to 100 and finishes it before calling the listener's own
 * handleFinally.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

/**
 * Runs a background task, reporting on its progress in a progress panel.
 * Also notifies another object of the outcome.
 */
public final class ProgressTaskRunner {
    
    private final ProgressPanel2 progressDisplay;
    private final ProfileAccessor profileProvider;
    
    public ProgressTaskRunner(ProgressPanel2 progressIndicator, ProfileAccessor profileProvider) {
        this.progressDisplay = progressIndicator;
        this.profileProvider = profileProvider;
    }
    
    public TaskController runWithProgress(String progressMessage, Callable callable, final ProfileIdentifierListener callback) {
        progressDisplay.startProgress();
        progressDisplay.setMessage(progressMessage);
        // The panel shows 10 before the task is handed to execute.
        progressDisplay.setProgress(10);

        return CallableUtilities.execute
            (new Callable() {
                private final Callable task = callable;
                public Object call() throws Exception {
                    Object value = task.call();
                    // 50 marks the point where the task has returned and the profile listing
                    // starts.
                    progressDisplay.setProgress(50);
                    // If either task.call or listProfiles throws, call() produces no TaskResult,
                    // so the task's value is not delivered.
                    ProfileIdentifierCollection profileIds = 
                        profileProvider.listProfiles();
                    return new TaskResult(value, profileIds);
                }
            }, 
                new CallListener() {
                private final ProfileIdentifierListener listener = callback;
                public void handleCancel() {
                    listener.handleCancel();
                }
                public void handleException(Exception ex) {
                    listener.handleException(ex);
                }
                public void handleFinally() {
                    progressDisplay.setProgress(100);
                    progressDisplay.finishProgress();
                    listener.handleFinally();
                }
                // The profiles are always given before handleSuccess, so the callback sees current
                // profiles.
                public void handleSuccess(Object value) {
                    // The value here is the TaskResult built in call() above, which is why this
                    // cast matches.
                    TaskResult taskResult = (TaskResult) value;
                    listener.onProfileIdentifiersLoaded(taskResult.getProfiles());
                    listener.handleSuccess(taskResult.getValue());
                }
            }, Invoker.EVENT_THREAD_INVOKER);
    }
    
    /**
     * Pairs the task's value with the profile list, because a Callable returns a single object.
     */
    private final static class TaskResult {
        private final Object value;
        private final ProfileIdentifierCollection profiles;
        
        TaskResult(Object value, ProfileIdentifierCollection profiles) {
            this.value = value;
            this.profiles = profiles;
        }
        
        Object getValue() {
            return value;
        }
        
        ProfileIdentifierCollection getProfiles() {
            return profiles;
        }
    }
    
}
