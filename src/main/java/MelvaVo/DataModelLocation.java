/*
 * Series location that also carries a data model: it copies another location's series UID, host,
 * availability and referenced image locator, then attaches the given model.
 */
package MelvaVo;

import DataModels.DataModel;

import SoldeRo.Data.PacsSeriesLocation;

public final class DataModelLocation extends PacsSeriesLocation {

   public final DataModel dataModel;

   public DataModelLocation(final PacsSeriesLocation loc, DataModel dm) {
      super(loc.getSeriesUid(), loc.getHost(), loc.getAvailability());
      setReferencedImageLocator(loc.getReferencedImageLocator());
      this.dataModel = dm;
   }

   public final DataModel getDataModel() { return dataModel; }
}
