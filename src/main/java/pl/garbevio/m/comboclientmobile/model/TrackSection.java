/*
 * Serializable class with no fields, so its instances carry no data.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

public class TrackSection implements Serializable {

    public TrackSection() {
    }
}
