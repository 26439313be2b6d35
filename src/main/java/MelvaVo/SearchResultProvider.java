/*
 * Declares a source of search result items, with their selection, count and listener registration.
 */
package MelvaVo;

import java.util.List;

public interface SearchResultProvider
{
    public void registerListener(ImageGeometry listener);

    public List getItems();

    public List getSelectedItems();

    public int getCount();
}
