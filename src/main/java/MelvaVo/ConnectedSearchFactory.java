package MelvaVo;

import DataModels.SearchFramework.SearchFactory;

/**
 * Create DICOM search services.
 */
public abstract class ConnectedSearchFactory implements SearchFactory {
   /**
    * Server to which service will connect.
    */
   public DicomServerConfig server;

   /**
    * Create a search factory for the given server.
    * 
    * @param server server for which to create connections
    */
   public ConnectedSearchFactory(DicomServerConfig server) {
      // Public and not final, so the anonymous factories read it through this.server when create
      // is called.
      this.server = server;
   }
}
