/*
 * An ArrayList of date ranges under its own type name, with no added behaviour.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;

public class DateRangeList extends ArrayList<DateRange> {

    public DateRangeList() {
    }
}
