package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.dicomsearch.DicomSearchDataModel;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * Present search results as a collection of groups of DataModels.
 */
public final class SearchResultGroups
{
  public final List groups;

  /**
   * The groups keep the order of searchResults, one group per result.
   */
  public SearchResultGroups(List searchResults)
  {
    this.groups = collectDataModels(searchResults);
  }

  /**
   * @return A new, non-modifiable list containing the first element of each sub-list.
   */
  public List firstElements()
  {
    Transformer transformer = new Transformer()
    {
      // Fails on an empty group, since get(0) needs at least one element.
      public Object transform(Object object)
      {
        List dataModels = (List)object;
        return dataModels.get(0);
      }
    };
    return Collections.unmodifiableList(CollectionUtilities.collect(groups, transformer));
  }
  
  public List getGroups()
  {
    return groups;
  }

  /**
   * @return A flattened, non-modifiable list of all DataModels.
   */
  public List flatten()
  {
    List result = new LinkedList();
    for (Iterator iterator = groups.iterator(); iterator.hasNext();)
    {
      List dataModels = (List) iterator.next();
      result.addAll(dataModels);
    }
    return Collections.unmodifiableList(result);
  }

  /**
   * Each group is wrapped read-only, as is the outer list, so neither level can be changed through
   * this object.
   */
  private static List collectDataModels(List searchResults)
  {
    return Collections.unmodifiableList(

            //Transform all the search results into non-modifiable lists of DataModels
            CollectionUtilities.collect(searchResults, new Transformer()
            {
              public Object transform(Object searchResult)
              {
                DicomSearchDataModel ssdm = (DicomSearchDataModel) searchResult;
                List dataModels = ssdm.getAllDataModels();
                return Collections.unmodifiableList(dataModels);
              }
            }));
  }
}
