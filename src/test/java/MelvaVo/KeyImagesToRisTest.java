package MelvaVo;

import static org.junit.Assert.assertEquals;

import LandeNor.ControlFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Send key images to the RIS: the image of a CD study (see {@link OpenStudyTest#openStudy}) added
 * as a key image is written as a JPEG into the RIS export folder that the site's control file names.
 */
public class KeyImagesToRisTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theKeyImageIsWrittenToTheRisFolder() throws Exception
    {
        Assume.assumeTrue(new File("/usr/bin/dcmmkdir").canExecute());
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File ris = folder.newFolder("ris");
        ControlFile site = new ControlFile(new StringReader("[KeyImageRisExport]\nDirectory=" + ris + "\n"), "MelvaVo.cfg");
        site.Read();
        final ViewerWindow window = OpenStudyTest.openStudy(folder.newFolder("cd"), "ris-test", site);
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
        Thread.sleep(1000);
        // the composer's send mode chosen in its dropdown, then its send button
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Object c : composer[0].getMenuManager().getContributors()) {
                    if (c instanceof KeyImageActionGroup) {
                        ((KeyImageActionGroup) c).updateSendAction("SEND-KEY-IMAGE-TO-RIS");
                    }
                }
                for (Component c : all(composer[0].getContentPane())) {
                    if (c instanceof ToolbarButton && "SEND-KEY-IMAGE-TO-RIS".equals(((ToolbarButton) c).getActionCommand())) {
                        ((ToolbarButton) c).doClick();
                    }
                }
            }
        });
        File[] written = ris.listFiles();
        for (int i = 0; i < 100 && written.length == 0; i++) {
            Thread.sleep(50);
            written = ris.listFiles();
        }
        Thread.sleep(500);
        assertEquals(1, written.length);
        BufferedImage image = ImageIO.read(written[0]);
        assertEquals(true, image.getWidth() > 0);
    }

    private static List<Component> all(Container container)
    {
        List<Component> found = new ArrayList<Component>();
        for (Component c : container.getComponents()) {
            found.add(c);
            if (c instanceof Container) {
                found.addAll(all((Container) c));
            }
        }
        return found;
    }
}
