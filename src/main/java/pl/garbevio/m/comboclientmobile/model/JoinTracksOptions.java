/*
 * A serializable options object that has no fields or behaviour.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

public class JoinTracksOptions implements Serializable {

    public JoinTracksOptions() {
    }
}
