package app.ui.list2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import pl.cysavo.pda.android.shared.fragments.TrackDataFragment;

/**
 * One page per track of the data source. Subclasses make the page fragments; the track of each
 * position is handed to its page every time the page is instantiated, so a changed track reaches
 * a page that already exists.
 */
public abstract class TrackPagerAdapter<T> extends FragmentStatePagerAdapter
{
    public interface TrackDataSource<T>
    {
        int getTrackCount();

        T getTrack(int position);
    }

    private TrackDataSource<T> trackDataSource;

    public TrackPagerAdapter(FragmentManager fm, TrackDataSource<T> trackDataSource) {
        super(fm);

        this.trackDataSource = trackDataSource;
    }

    public abstract TrackDataFragment<T> createFragment();

    @Override
    public int getCount()
    {
        return trackDataSource.getTrackCount();
    }

    @Override
    public Fragment getItem(int position)
    {
        return createFragment();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TrackDataFragment<T> instantiateItem(ViewGroup container, int position)
    {
        TrackDataFragment<T> fragment = (TrackDataFragment<T>) super.instantiateItem(container, position);

        fragment.setTrackData(trackDataSource.getTrack(position));

        return fragment;
    }
}
