package pl.cysavo.pda.android.shared.fragments;

import androidx.fragment.app.Fragment;

/**
 * One page of a track pager: holds the track it shows and redraws when the track changes.
 */
public abstract class TrackDataFragment<T> extends Fragment {

    private T trackData;

    protected abstract void showTrackData(T trackData);

    public T getTrackData() {
        return trackData;
    }

    public void setTrackData(T trackData) {
        this.trackData = trackData;
        if (getView() != null) {
            showTrackData(trackData);
        }
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (trackData != null) {
            showTrackData(trackData);
        }
    }
}
