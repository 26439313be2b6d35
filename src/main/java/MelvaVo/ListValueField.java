package MelvaVo;

import GuiUtilities.Util.ValueField;

import java.util.List;

/**
 * A <code>ValueField</code> that holds a list of values.
 */
public interface ListValueField extends ValueField
{

  /**
   * Returns the values held by this object.
   *
   * @return A <code>List</code> of values
   */
  List getValues();

  /**
   * Sets the values held by this object.
   *
   * @param values A <code>List</code> of values
   */
  void setValues( List values );
}
