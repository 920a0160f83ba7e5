/*
 * Serializable order filter with a list of sort keys and two flags. matches compares the order's
 * user id with the current user's id from AppContext. It passes the order when Mine is set and the
 * ids match, or when Other is set and they differ.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;

import app.dashboard.viewmodel.AppContext;

public class OrderFiltering implements Serializable {


    public enum SortProperty {

        Distance(0),
        Name(1);

        private int value;

        SortProperty(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public ArrayList<Integer> SortProperties;
    public boolean Mine;
    public boolean Other;

    public OrderFiltering() {

        // The default sort is by distance, stored as its int value 0. The double-brace form
        // creates an anonymous ArrayList subclass.
        SortProperties = new ArrayList<Integer>() {{ add(SortProperty.Distance.getValue()); }};

        Mine = true;
        Other = true;
    }

    public boolean matches(ClientServiceOrder serviceOrder) {

        if (Mine && serviceOrder.getUserId() == AppContext.getInstance().getCurrentUser().UserId)
            return true;

        if (Other && serviceOrder.getUserId() != AppContext.getInstance().getCurrentUser().UserId)
            return true;

        // Reached only when neither flag applies, for example when both are false.
        return false;
    }
}
