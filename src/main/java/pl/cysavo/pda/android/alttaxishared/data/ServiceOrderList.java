/*
 * A typed list of service orders; the second constructor copies the given elements into a new
 * list.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.List;

public class ServiceOrderList extends ArrayList<ServiceOrder>
{

    public ServiceOrderList()
    {
    }

    public ServiceOrderList(List<ServiceOrder> orders)
    {
        super(orders);
    }
}
