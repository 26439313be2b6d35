package SoldeRo.View;

import SoldeRo.Gui.ErrorDisplayer;

import java.util.List;

/**
 * This class outlines the interface that the series viewing side must implement
 * in order to use the PatientSearch library.
 */
public interface SeriesViewer
  extends ErrorDisplayer
{
  /**
   * Loads the list of specified series into the viewer.
   * 
   * @param seriesList
   *          List of SoldeRo.Data.Series objects to be loaded.
   * @param requestType
   *          Request type, which defines where the series should be loaded.
   */
  public void loadSeries(List seriesList, LoadRequestType requestType);

  /**
   * Sets the list of related series.
   */
  public void setRelatedSeries(List series);
}
