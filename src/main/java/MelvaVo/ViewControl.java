package MelvaVo;

/**
 *  An interface to indicate the functionality expected from a view control.
 */
public interface ViewControl
{
    void setMode(ViewMode mode);

    void setLevel(int level);

    void setEnabled(boolean enabled);

    void setTitle(String titleWithIndex);

    void refresh();

    void reset();
}
