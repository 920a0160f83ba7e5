/*
 * Adapter for a widget with a collapsed view and a dropdown, such as a Spinner, that shows strings
 * in two separate layouts. Each layout must contain a TextView with id android.R.id.text1. A
 * recycled view carries a DROPDOWN or NON_DROPDOWN tag and is reused only by the matching method,
 * so a view inflated from one layout is never filled in as the other.
 */
package app.ui.list2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<String> items;

    private int itemLayoutId;
    private int dropDownLayoutId;

    public StringListAdapter(Activity activity, ArrayList<String> strings, ArrayList<Object> objs, int itemLayoutId, int dropDownLayoutId)
    {
	this.activity = activity;
	this.itemLayoutId = itemLayoutId;
	this.dropDownLayoutId = dropDownLayoutId;
	items = strings;
    }

    private String getItemText(int position)
    {
	// An out-of-range position gives an empty string instead of throwing. For example, position 5
	// in a three-item list shows "".
	return (position >= 0 && position < items.size()) ? items.get(position).toString() : "";
    }

    public int getCount()
    {
	return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
	if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN"))
	{
	    convertView = activity.getLayoutInflater().inflate(dropDownLayoutId, parent, false);
	    convertView.setTag("DROPDOWN");
	}

	((TextView)convertView.findViewById(android.R.id.text1)).setText(getItemText(position));

	return convertView;
    }

    public Object getItem(int position)
    {
	return items.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable across changes to the list.
     */
    public long getItemId(int position)
    {
	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
	if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN"))
	{
	    convertView = activity.getLayoutInflater().inflate(itemLayoutId, parent, false);
	    convertView.setTag("NON_DROPDOWN");
	}

	((TextView)convertView.findViewById(android.R.id.text1)).setText(getItemText(position));

	return convertView;
    }
}
