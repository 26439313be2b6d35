package DrariNix.Gui;

import GartaTro.OrderHeader;

/**
 * Gives the status text shown for an order.
 */
public interface OrderStatusProvider
{
	/**
	 * Its result fills the Status column of the list of orders.
	 */
	public String getStatus(OrderHeader orderHeader);
}
