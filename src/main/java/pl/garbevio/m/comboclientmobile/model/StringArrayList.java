/*
 * An ArrayList of String under its own name that adds no behaviour.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;

public class StringArrayList extends ArrayList<String> {

    public StringArrayList() {
    }
}
