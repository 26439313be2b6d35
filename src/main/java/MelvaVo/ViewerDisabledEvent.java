package MelvaVo;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Event whose source is always a SessionFrame, fixed by the constructor's parameter type.
 */
public class ViewerDisabledEvent extends EventObject
{

  /**
   * EventObject rejects a null source with IllegalArgumentException.
   */
  public ViewerDisabledEvent( SessionFrame source )
  {
    super( source );
  }

  /**
   * ToStringBuilder shows the source through the source's own toString.
   */
  public String toString()
  {
    return new ToStringBuilder( this )
      .append( "Source", getSource() )
      .toString();
  }

}
