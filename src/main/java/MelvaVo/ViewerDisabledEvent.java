package MelvaVo;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Event whose source is always a ViewerFrame2, fixed by the constructor's parameter type.
 */
public class ViewerDisabledEvent extends EventObject
{

  public ViewerDisabledEvent( ViewerFrame2 source )
  {
    super( source );
  }

  public String toString()
  {
    return new ToStringBuilder( this )
      .append( "Source", getSource() )
      .toString();
  }

}
