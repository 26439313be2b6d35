/*
 * Collection of orders, with their stated count.
 */
package GartaTro;

import java.util.List;

public interface OrderList {


    int getNumberOfOrders();


    void setNumberOfOrders(int value);


    List<Order> getOrderList();

}
