package MelvaVo;

import DataModels.DataModel;
import DataModels.ModelProperty;
import DataModels.WrappedDataModel;

/** A wrapper that adds a hash code/equals test based on the keyed properties of the model. */
public class KeyedDataModel
  extends WrappedDataModel
{
  private final ModelProperty mKey;


  /**
   * This constructor uses the DataSource and the given key
   * property of the given model to implement hashCode and equals.
   * @param model contains the values to use.
   * @param key is used to identify the unique model.
   */
  public KeyedDataModel( DataModel model, ModelProperty key )
  {
    super( model );
    mKey = key;
  }

  /**
   * Both the key property and the data source must be non-null, or this throws
   * NullPointerException. LocatorCallListener sets the data source before such models are used.
   */
  public int hashCode()
  {
    return getProperty(mKey).hashCode() ^ getProperty(DataSource.DATA_SOURCE_PROPERTY).hashCode();
  }

  /**
   * Compares a reference against the given object.
   * @param obj is object to compare: must be a KeyedDataModel to be equal.
   */
  public boolean equals(final Object obj)
  {
    boolean result = false;
    if (obj instanceof KeyedDataModel)
    {
      // The other model's properties are read with this object's key, so equality assumes both
      // sides use the same key property.
      final DataModel model = (DataModel)obj;
      result = (model.getProperty(mKey).equals(this.getProperty(mKey)) &&
                model.getProperty(DataSource.DATA_SOURCE_PROPERTY).equals(this.getProperty(DataSource.DATA_SOURCE_PROPERTY)));
    }
    return result;
  }
}
