/*
 * Searches several data sources as one. Each entry is a ViewStateKey pairing a DataSource
 * (descriptor) with an optional criterion (state). findStudies starts one asynchronous study
 * search per entry, with the match narrowed by that entry's criterion. The calls are bundled and
 * handed to AsynchronousCallableExecutor with the event-thread invoker, and the returned
 * TaskController covers them all. The two transformers convert between bare data sources and
 * ViewStateKey entries for callers holding mixed lists.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import LandeNor.Debug;
import LandeNor.DebugManager;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

public final class CompoundSeriesSearcher {
  public static Transformer wrapper;
   public static final Transformer unwrapper;
   private final List searchers;

   static {
      // This transformer wraps data sources in view state keys and passes other items through.
      wrapper = new Transformer() {
         public final Object transform(Object input) {
            if(input instanceof DataSource) {
               return new ViewStateKey((DataSource)input);
            } else {
               return input;
            }
         }
      };
      unwrapper = new Transformer() {
         public final Object transform(Object input) {
            return input instanceof ViewStateKey?((ViewStateKey)input).descriptor:input;
         }
      };
   }

   public CompoundSeriesSearcher() {
      this(Collections.EMPTY_LIST);
   }

   /**
    * DataSource items are wrapped and ViewStateKey items are used as given; any other type fails
    * the cast with ClassCastException. List order is kept.
    */
   public CompoundSeriesSearcher(List sources) {
      super();
      this.searchers = new ArrayList(sources.size());
      Iterator iterator = sources.iterator();

      while(iterator.hasNext()) {
         Object item;
         if((item = iterator.next()) instanceof DataSource) {
            this.addSearcher(new ViewStateKey((DataSource)item));
         } else {
            this.addSearcher((ViewStateKey)item);
         }
      }

   }

   /**
    * Duplicates, judged by ViewStateKey.equals, are logged through the default Debug and skipped,
    * so each entry appears once.
    */
   private void addSearcher(ViewStateKey searcher) {
      if(this.searchers.contains(searcher)) {
         Debug debug = DebugManager.getDefault();
         debug.printTrace("The same searcher was added to a CompoundSeriesSearcher twice: " + searcher.descriptor.getDescription());
      } else {
         this.searchers.add(searcher);
      }

   }

   /**
    * Works on a copy of the list, so later additions don't change a running search. Each bundle is
    * tagged with its ViewStateKey so results can be told apart per source, and limit and extended
    * reach every source unchanged.
    */
   public final TaskController findStudies(final Match match, final int limit, final boolean extended, CompositeCallListener listener) {
      List searcherList = getSearchers();
      ArrayList bundles = new ArrayList(searcherList.size());
      Iterator iterator = searcherList.iterator();

      while(iterator.hasNext()) {
         ViewStateKey searcher;
         final DataSource source = (searcher = (ViewStateKey)iterator.next()).descriptor;
         // The filtered match is computed now, on the calling thread, and captured by the
         // callable.
         final Match filteredMatch = applyFilter(match, searcher.state);
         AsynchronousCallableBundle bundle = new AsynchronousCallableBundle(new AsynchronousCallable() {
            private CompoundSeriesSearcher outer;

            public final TaskController call(CallListener callListener) {
               return source.getSeriesSearcher().findStudies(filteredMatch, limit, extended, callListener);
            }
         }, searcher);
         bundles.add(bundle);
      }

      return AsynchronousCallableExecutor.doAllFunctions(bundles, listener, Invoker.EVENT_THREAD_INVOKER, -1);
   }

   /**
    * A null criterion leaves the match as it is.
    */
   private static Match applyFilter(Match match, SearchCriterion criterion) {
      return criterion == null?match:criterion.matchResult(match);
   }

   /**
    * Returns a fresh copy each time; changing it does not change this searcher.
    */
   public final synchronized List getSearchers() {
      return new ArrayList(this.searchers);
   }

   /**
    * Returns the first source in list order whose config equals LOCAL_DATABASE, or null when none
    * does or the list is empty.
    */
   public final DataSource getDefaultSearcher() {
      List searcherList = this.getSearchers();
      Iterator iterator = searcherList.iterator();

      ViewStateKey searcher;
      DataSource source;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         searcher = (ViewStateKey)iterator.next();
      } while(!(source = searcher.descriptor).getConfig().equals(DataSourceManager.LOCAL_DATABASE));

      return source;
   }
}
