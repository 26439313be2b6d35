package MelvaVo;

import javax.swing.JTabbedPane;

/**
 * The workspace's tabbed pane: extensions ask it to add the default (Search) tab of its frame.
 */
public class ExtendingJTabbedPane extends JTabbedPane
{
    private final ApplicationContext2 frame;

    public ExtendingJTabbedPane(ApplicationContext2 frame)
    {
        this.frame = frame;
    }

    /** Adds the Search tab with its study and series views. */
    public void addDefaultSearchPane()
    {
        SearchTabBuilder.addSearchTab(frame, this);
    }
}
