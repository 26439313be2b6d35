package MelvaVo;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pacsserver.PacsServer;

/**
 * Send key images to the RIS in the login mode: the image of an order opened from the command line
 * against the PACS stand-in, added as a key image, is written as a JPEG into the RIS export folder
 * that the stand-in's control file names, "<DICOM folder>.ris" beside its DICOM folder.
 */
public class KeyImagesToRisTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theKeyImageIsWrittenToTheRisFolder() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File site = folder.newFolder("site");
        PacsServer server = new PacsServer(site, PacsSite.write(site), 0, 0);
        // The patient and accession options open that order's study in the current window.
        final ViewerWindow window = LoginModeJobsTest.login(server, "-patientId:PID2", "-accessionNum:ACC3").getLayoutManager().getCurrent();
        // Waits up to 100 × 100 ms = 10 s for the view to have content, which adding a key image
        // needs.
        for (int i = 0; i < 100 && (OpenStudyTest.shown(window) == null || !OpenStudyTest.shown(window).hasContent()); i++) {
            Thread.sleep(100);
        }
        // The site folder's name plus .ris, beside it, as the control file names it.
        final File ris = new File(folder.getRoot(), "site.ris");
        final KeyImageComposerFrame[] composer = new KeyImageComposerFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                KeyImageTools tools = null;
                for (Object c : window.getExtensionRegistry().getContributors()) {
                    tools = c instanceof KeyImageTools ? (KeyImageTools) c : tools;
                }
                composer[0] = tools.getCurrentKeyImageSeries();
                new KeyImageAction(window, tools).addKeyImage();
                new KeyImageAction(window, tools).showKeyImageFrame();
            }
        });
        // Gives the composer frame time to appear and build its toolbar before its buttons are
        // searched.
        Thread.sleep(1000);
        // the composer's send mode chosen in its dropdown, then its send button
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Object c : composer[0].getMenuManager().getContributors()) {
                    if (c instanceof KeyImageActionGroup) {
                        ((KeyImageActionGroup) c).updateSendAction("SEND-KEY-IMAGE-TO-RIS");
                    }
                }
                for (ToolbarButton c : MarkupJobsTest.components(ToolbarButton.class, composer[0].getContentPane())) {
                    if ("SEND-KEY-IMAGE-TO-RIS".equals(c.getActionCommand())) {
                        c.doClick();
                    }
                }
            }
        });
        // Polls up to 100 × 50 ms = 5 s for the JPEG to appear.
        File[] written = ris.listFiles();
        for (int i = 0; i < 100 && written.length == 0; i++) {
            Thread.sleep(50);
            written = ris.listFiles();
        }
        // A further half second so the JPEG is complete before it is read.
        Thread.sleep(500);
        server.stop();
        assertEquals(1, written.length);
        BufferedImage image = ImageIO.read(written[0]);
        // A positive width shows that the file decodes as an image.
        assertEquals(true, image.getWidth() > 0);
    }
}
