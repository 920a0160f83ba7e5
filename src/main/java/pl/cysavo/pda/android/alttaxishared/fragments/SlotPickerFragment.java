/*
 * Dialog that lists AvailableSlotData entries as single-choice rows and reports the tapped slot to
 * the host activity. The host must implement SlotListener, since each callback casts getActivity()
 * to it. setSlots stores the client object and slots, builds the ArrayAdapter and attaches it at
 * once if the list already exists. Otherwise initView attaches it when the view is built. Attach
 * and detach are reported to the listener before the base class handles them, and a tap reports
 * the slot and then closes the dialog.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.AvailableSlotData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;

public class SlotPickerFragment extends AsyncDialogFragment
{
	public static interface SlotListener
	{
		void onPickerAttached(SlotPickerFragment picker);
		void onSlotSelected(SlotPickerFragment picker, AvailableSlotData slot);
		void onPickerDetached(SlotPickerFragment picker);
	}

	/**
	 * This is the same list the adapter wraps, so a row position indexes it directly.
	 */
	private ArrayList<AvailableSlotData> slots;
	private ClientObjDataExtended clientObj;
	private ArrayAdapter adapter;
	private ListView listView;

	@Override
	protected int getCancelButtonText()
	{
		return R.string.cancelButtonText;
	}

	@Override
	protected int getConfirmButtonText()
	{
		return R.string.confirmButtonText;
	}

	@Override
	protected int getHintText()
	{
		return -1;
	}

	@Override
	protected int getDialogLayoutId()
	{
		return R.layout.slotPickerLayout;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.slotPickerTitle);
	}

	@Override
	protected void initView(View v)
	{
		listView = (ListView) getView().findViewById(R.id.slotListViewId);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((SlotListener)getActivity()).onSlotSelected(SlotPickerFragment.this, slots.get(position));
				// Closes only after the listener has handled the slot, so the host sees the choice
				// first.
				closeFragment();
			}				
		});

		listView.setAdapter(adapter);
	}

	@Override
	protected void onDialogAttached()
	{
		((SlotListener)getActivity()).onPickerAttached(this);
		super.onDialogAttached();
	}

	@Override
	protected void onDialogDetached()
	{
		((SlotListener)getActivity()).onPickerDetached(this);
		super.onDialogDetached();
	}

	public ClientObjDataExtended getClientObj()
	{
		return clientObj;
	}

	public void setSlots(Context context, ClientObjDataExtended clientObj, ArrayList<AvailableSlotData> slots)
	{
		this.clientObj = clientObj;
		this.slots = slots;
		// A fresh adapter is built on every call, replacing the previous one.
		adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, slots);

		if (listView != null)
		{
			listView.setAdapter(adapter);
		}
	}
}
