package CaltaLor;

import SolneRix.Association;
import SolneRix.DisconnectMessage;
import SolneRix.SolneRixException;

/**
 * This class handles a disconnect message on the client side.
 *
 */
public class ClientDisconnectMessage extends DisconnectMessage
{
  /**
   * Logs the status and description of the disconnect.
   * @param association The association object.
   */
  public void process(Association association) throws SolneRixException
  {
    // Only logs; closing the connection is left to the caller of process.
    association.trace("Status = " + getStatus());
    association.trace("Description = " + getDescription());
  }
}
