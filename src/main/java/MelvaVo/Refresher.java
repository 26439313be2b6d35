package MelvaVo;

/**
 * Something that reloads what it shows.
 */
public interface Refresher
{
    /**
     * Reloads what the implementer shows, each time it is called.
     */
    void refresh();
}
