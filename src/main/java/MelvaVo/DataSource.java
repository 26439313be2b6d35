/*
 * Declares what a data source offers: a name, description, label, a series searcher, several
 * related objects and a list of children. It also declares how callers register and remove
 * property-change listeners, either for all properties or for one named property, each with an
 * optional boolean flag.
 */
package MelvaVo;

import DataModels.ModelProperty;

import SoldeRo.Search.SeriesSearcher;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface DataSource
{
  /**
   * The first access stores this interface's Class in DataSourceLoader.CACHED_CLASS and later
   * accesses reuse it, so the property is built with the DataSource class.
   */
  static ModelProperty DATA_SOURCE_PROPERTY = new ModelProperty(
    DataSourceLoader.CACHED_CLASS == null ? ( DataSourceLoader.CACHED_CLASS = DataSourceLoader.loadClass( "MelvaVo.DataSource" ) ) : DataSourceLoader.CACHED_CLASS,
    "DataSource",
    "Data Source" );
  static String DESCRIPTION = "description";
  static String NAME = "name";

  SeriesSearcher getSeriesSearcher();

  String getDescription();

  String getName();

  DisplayName getConfig();

  String getLabel();

  TaskStarter getConnection();

  ReportViewerLoader getCredentials();

  List getChildren();

  void addListener( PropertyChangeListener propertychangelistener );

  void addListener( PropertyChangeListener propertychangelistener, boolean flag );

  void addPropertyListener( String s, PropertyChangeListener propertychangelistener );

  void addPropertyListener( String s, PropertyChangeListener propertychangelistener, boolean flag );

  void removeListener( PropertyChangeListener propertychangelistener );
}
