/*
 * An ArrayList of boxed Long values under its own type, and it can hold nulls.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;

public class LongList extends ArrayList<Long> {

    public LongList() {
    }
}
