package MelvaVo;

import static org.junit.Assert.fail;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.UserProfile;

import org.junit.Test;

/**
 * While flushing is turned off (the preferences dialog is open and saves on Apply), a roaming
 * profile is not written: flush refuses, and the scheduled flusher drops the refusal silently.
 */
public class ProfileFlushTest
{
    @Test
    public void disabledFlushIsRefusedAndTheFlusherDropsIt() throws Exception
    {
        ProfileIdentifier id = new ProfileIdentifier("Default", "alice",
            Category.getCategoryByName("General"), ApplicationContext.getApplicationContextByName("ClinicalViewer"));
        UserProfileMediator mediator = new UserProfileMediator(null,
            new ProfileTemplatePair(new UserProfile(id, "Default"), null), null);
        // Turning auto flush off stands for the open preferences dialog.
        mediator.setAutoFlush(false);
        try {
            // flush must throw FlushDisabledException while auto flush is off; returning normally
            // fails the test.
            mediator.flush();
            fail("flushed while flushing was off");
        } catch (FlushDisabledException expected) {
        }
        // Passes only if run returns normally, that is, if the flusher swallows the refusal.
        new ProfileFlusher(mediator).run();
    }
}
