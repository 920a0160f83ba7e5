/*
 * Builds the client track pages of a TrackPagerAdapter as ClientTrackFragment instances and passes
 * each one this adapter's item listener and details flag. createFragment sets both on a newly made
 * fragment. instantiateItem sets them again on whatever fragment the superclass returns, so a
 * fragment still gets the current values after the setters have changed them.
 */
package app.ui.list2;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.ui.list2.UndoableListAdapter.ItemListener;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.fragments.ClientTrackFragment;
import pl.cysavo.pda.android.shared.fragments.TrackDataFragment;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class ClientTrackFragmentAdapter extends TrackPagerAdapter<ClientTrackDataExtended>
{

	/**
	 * Starts as true, but the constructor always overwrites it with its argument.
	 */
	private boolean showDetails = true;

	private ItemListener<ClientSimpleEventData> itemListener;

	public ClientTrackFragmentAdapter(FragmentManager fm, TrackPagerAdapter.TrackDataSource<ClientTrackDataExtended> trackDataSource,boolean showDetails,ItemListener<ClientSimpleEventData> itemListener) {
		super(fm, trackDataSource);

		setListener(itemListener);
		setShowDetails(showDetails);
	}

	public void setListener(ItemListener<ClientSimpleEventData> itemListener){
		this.itemListener=itemListener;
	}

	public void setShowDetails(boolean showDetails)
	{
	    this.showDetails=showDetails;
	}

	@Override
	public TrackDataFragment<ClientTrackDataExtended>  createFragment()
	{
		ClientTrackFragment fragment = new ClientTrackFragment();

		fragment.setItemListener(itemListener);
		fragment.setShowDetails(showDetails);

		return fragment;
	}

	/**
	 * The cast assumes that every fragment the superclass returns is a ClientTrackFragment, as
	 * createFragment produces.
	 */
	@Override
	public TrackDataFragment<ClientTrackDataExtended> instantiateItem(ViewGroup container,int position)
	{
		ClientTrackFragment fragment = (ClientTrackFragment)super.instantiateItem(container, position);

		fragment.setItemListener(itemListener);
		fragment.setShowDetails(showDetails);

		return fragment;
	}
}
