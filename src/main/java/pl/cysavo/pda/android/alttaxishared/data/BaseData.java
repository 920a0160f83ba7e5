/*
 * Serializable base record for a place with name, address, range, cost and coordinates, usable in
 * searches through SearchableItem.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

import app.common.search.SearchableItem;

public class BaseData implements Serializable, SearchableItem {
    public int Id;
    public String Name;
    public String Address;
    public int Range;
    public double Cost;
    public String Description;
    public double Lat;
    public double Lon;

    @Override
    public long getId() {
        // The int Id widens to long without change.
        return Id;
    }

    @Override
    public boolean meetsCondition(CharSequence text) {
        // Case-insensitive substring match on Name, e.g. "Park" matches "City PARKING"; a null
        // Name throws NullPointerException.
        return Name.toLowerCase().contains(text.toString().toLowerCase());
    }
}
