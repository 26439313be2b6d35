/*
 * Tracks load requests and notifies registered DataCallback listeners about them. register wraps a
 * request and its Cancellable in a SeriesRequest bound to one shared result handler, stores it,
 * and sends every listener the full record list through onBatch. removeCompleted drops requests
 * whose record is completed and sends onPair with the remaining records and the removed ones.
 * Results reported to the handler reach each listener through onItem. The lists passed out are
 * unmodifiable and built fresh for each notification.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public final class RequestRegistry
{

  /**
   * A shared Cancellable whose cancel has no effect.
   */
  public static final Cancellable NO_OP_CANCELLABLE = new Cancellable() {
    public final void cancel() {
      // do nothing
    }
  };

  /**
   * Maps a SeriesRequest to its record, and is used to turn stored requests into the lists
   * listeners receive.
   */
  public static final Transformer ITEM_TRANSFORMER = new Transformer() {
    public final Object transform( Object input ) {
      return ( (SeriesRequest)input ).record;
    }
  };

  /**
   * Hash sets store each equal request or listener once, and their iteration order, and so the
   * order of notifications and lists, is unspecified.
   */
  private final Set requests = new HashSet();
  private final Set listeners = new HashSet();
  /**
   * One handler is shared by every SeriesRequest, so a result from any request is routed back to
   * this registry's listeners.
   */
  private final ResultHandler handler = new ResultHandler() {
    public final void handle( ActionRecord record, TaskProperty taskProperty ) {
      forwardEvent( RequestRegistry.this, record, taskProperty );
    }
  };

  public final ProgressTask register( RequestKind request, Cancellable cancellable ) {
    SeriesRequest seriesRequest = new SeriesRequest( handler, request, cancellable );
    requests.add( seriesRequest );
    notifyListeners( seriesRequest.record );
    return seriesRequest.progressTask;
  }

  public final void removeCompleted() {
    SeriesRequest candidate;
    // Completed requests are gathered first and removed after the loop, since removing from the
    // HashSet while iterating it would throw ConcurrentModificationException.
    List remove = new ArrayList();
    for ( Iterator itr = requests.iterator(); itr.hasNext(); ) {
      candidate = (SeriesRequest)itr.next();
      if ( candidate.record.isCompleted() ) {
        remove.add( candidate );
      }
    }
    removeRequests( remove );
  }

  private void removeRequests( List requestList ) {
    requests.removeAll( requestList );
    notifyChanged( requestList );
  }

  private List getRequestItems() {
    return CollectionUtilities.collect( requests, ITEM_TRANSFORMER );
  }

  private List findRequests( RequestKind request ) {
    List list = new ArrayList();
    for ( Iterator itr = requests.iterator(); itr.hasNext(); ) {
      LoadTask loadTask = (LoadTask) ( (SeriesRequest)itr.next() ).record;
      if ( loadTask.getRequest().equals( request ) ) {
        list.add( loadTask );
      }
    }
    return list;
  }

  public final void addListener( DataCallback callback ) {
    listeners.add( callback );
  }

  private void removeListener( DataCallback callback ) {
    listeners.remove( callback );
  }

  private void notifyListeners( ActionRecord record )
  {
    List arrayList = Collections.unmodifiableList( getRequestItems() );

    for ( Iterator itr = listeners.iterator(); itr.hasNext(); ) {
      DataCallback callback = (DataCallback)itr.next();
      callback.onBatch( arrayList );
    }
  }

  private void notifyChanged( List list )
  {
    List arrayList = Collections.unmodifiableList( getRequestItems() );
    // The first list holds all records still registered and the second holds only the records just
    // removed.
    List unmodList = Collections.unmodifiableList(
        CollectionUtilities.collect( list, ITEM_TRANSFORMER ) );

    for ( Iterator itr = listeners.iterator(); itr.hasNext(); ) {
      DataCallback callback = (DataCallback)itr.next();
      callback.onPair( arrayList, unmodList );
    }
  }

  private void fireEvent( ActionRecord record, TaskProperty taskProperty ) {
    for ( Iterator itr = listeners.iterator(); itr.hasNext(); ) {
      DataCallback dataCallback = (DataCallback)itr.next();
      // Only taskProperty reaches listeners; the record argument is not passed on.
      dataCallback.onItem( taskProperty );
    }
  }

  public static void forwardEvent( RequestRegistry requestRegistry,
                                   ActionRecord record,
                                   TaskProperty taskProperty ) {
    requestRegistry.fireEvent( record, taskProperty );
  }

}
