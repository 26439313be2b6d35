package SoldeRo.Search;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;

/**
 * Interface for a class to search patient-search servers.
 */
public abstract class SeriesSearcher
{

  /**
   * Request for the maximum number of studies matching the search parameters.
   */
  public static final int UNLIMITED = -1;

  /**
   * Searches for studies matching the given criteria.
   * 
   * @param searchCriteria
   *          criteria data for this search.
   * @param callback
   *          A callback that is called upon search completion.
   * 
   * @return TaskController for this asynchronous task
   */
  public abstract TaskController findStudies(Match searchCriteria,
    int maxResults, boolean stageForRetrieve, CallListener callback);

  /**
   * Searches for series belonging to the given study.
   * 
   * @param criteria
   *          criteria data for this search.
   * @param callback
   * @return TaskController for this asynchronous task
   */
  public abstract TaskController findSeries(DataModel criteria,
    CallListener callback);

  /**
   * Finds locations for a list of series.
   * 
   * @param seriesCriteria
   *          a list of series to search.
   * @param callback
   * @return TaskController for this asynchronous task
   * @see SoldeRo.Data.Series
   */
  public abstract TaskController findLocations(List seriesCriteria,
    CompositeCallListener callback);

}
