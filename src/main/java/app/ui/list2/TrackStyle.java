package app.ui.list2;

/**
 * How a track is drawn. The track controller takes the drawing options together with each track
 * it shows, updates or draws.
 */
public class TrackStyle {

    public static class Options {
    }
}
