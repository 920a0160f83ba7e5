/*
 * Builds list rows that each show a text with an optional icon at its start, using a plain
 * ArrayAdapter. The constructor keeps the caller's list for reading text and icon by position, and
 * also adds its items to the adapter so the row count matches. getView lets ArrayAdapter inflate
 * the row, then replaces its text, size, padding and icon.
 */
package app.ui.list2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.session.AppSession;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class IconArrayAdapter extends ArrayAdapter<IconArrayAdapter.IconItem> {
    //region private fields

    private ArrayList<IconItem> items;

    //endregion

    //region public constructor

    public IconArrayAdapter(Context context, int resource, ArrayList<IconItem> items) {
        super(context, resource);
        // getView reads this list by position, while the count comes from the items added to the
        // adapter, so both must change together.
        this.items = items;
        this.addAll(items);
    }

    //endregion

    //region public methods

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The row layout needs a TextView with id text1, or tv is null.
        TextView tv = view.findViewById(android.R.id.text1);
        tv.setPadding(
                (int) DisplayUtils.dpToPx(32f, getContext()),
                tv.getCompoundPaddingTop(),
                tv.getCompoundPaddingRight(),
                tv.getCompoundPaddingBottom()
        );
        tv.setText(items.get(position).text);
        tv.setTextSize(18);
        // A null icon leaves a text-only row; 16 dp separates the icon from the text.
        tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, null, null, null);
        tv.setCompoundDrawablePadding((int) DisplayUtils.dpToPx(16f, getContext()));

        return view;
    }

    //endregion

    //region public classes

    public static class IconItem {
        //region public fields

        public String text;
        public Drawable icon;
        public Object tag;

        //endregion

        //region public constructor

        public IconItem(@Nullable Bitmap bmp, String text, Object tag) {
            // Wrapping the bitmap with the application's resources sets its density for the
            // screen. A null bitmap gives no icon.
            this.icon = bmp != null ? new BitmapDrawable(AppSession.getInstance().getApplicationContext().getResources(), bmp) : null;
            this.text = text;
            this.tag = tag;
        }

        //endregion
    }

    //endregion
}
