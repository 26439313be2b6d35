package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchFactory;

import ZentaLia.Client.FindClient;
import ZentaLia.Services.DicomConnectionParameters;

import com.syrobex.tools.lib.concurrent.CancellableCallable;

/**
 * Create search services.
 */
public final class FindSearchFactories {

   /**
    * Create a search factory for the given server.
    * 
    * @param server server for which to create connections
    * @return factory for the given server
    */
   public static SearchFactory studyFactory(final DicomServerConfig server) {
      // A new connection is made for every search, so cancelling one search leaves the others
      // running.
      return new ConnectedSearchFactory(server) {
         public CancellableCallable create(final Match match, final int maxResults) {
            // The remote server supplies host, port and called AE title; this workstation's AE
            // title is the calling one.
            final FindClient client =
                  new FindClient(new DicomConnectionParameters(this.server.hostname,
                        this.server.port, this.server.aeTitle, WorkstationConfig.getInstance()
                              .getAeTitle()));
            return new CancellableCallable() {
               public Object call() throws Exception {
                  // Runs on whichever thread calls call(); cancel() on another thread stops the
                  // same client.
                  return client.findStudies(match, maxResults);
               }

               public void cancel() {
                  client.cancel();
               }
            };
         }
      };
   }

   /**
    * Create a series search factory for the given server.
    * 
    * @param server server for which to create connections
    * @return factory for the given server
    */
   public static SearchFactory seriesFactory(final DicomServerConfig server) {
      return new ConnectedSearchFactory(server) {
         public CancellableCallable create(final Match match, final int maxResults) {
            final FindClient client =
                  new FindClient(new DicomConnectionParameters(this.server.hostname,
                        this.server.port, this.server.aeTitle, WorkstationConfig.getInstance()
                              .getAeTitle()));
            return new CancellableCallable() {
               public Object call() throws Exception {
                  // maxResults is not passed on, so series searches are not limited by it.
                  return client.findSeries(match);
               }

               public void cancel() {
                  client.cancel();
               }
            };
         }
      };
   }
}
