/*
 * Runs DicomSettingsPanel's local address lookup as a callable; the constructor keeps no reference
 * to its panel argument and does no work.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.Callable;

import java.net.SocketException;

public final class AddressLookupCallable
  implements Callable
{
  public AddressLookupCallable(final DicomSettingsPanel owner)
    throws SocketException
  {
  }

  public final Object call()
    throws Exception
  {
    return DicomSettingsPanel.findLocalAddress();
  }
}
