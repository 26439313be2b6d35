/*
 * Registers the handler with the retriever, which also makes it a status listener, then queues
 * each Study in the set for the retriever's polling thread to fetch.
 */
package SoldeRo.Retrieve;

import SoldeRo.Data.Study;
import SoldeRo.Gui.RetrievalHandler;

import java.util.Iterator;
import java.util.Set;

public class OfflineManager
{
    public static void retrieveOfflineSubset( Set subSet, Retriever retriever, RetrievalHandler handler )
    {
        retriever.registerRetrievalHandler( handler );
        
        Iterator iter = subSet.iterator();
        while( iter.hasNext() )
        {
            retriever.addStudyToRetrieve( (Study) iter.next() );
        }
    }
}
