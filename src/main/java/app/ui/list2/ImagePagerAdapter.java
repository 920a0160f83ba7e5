/*
 * Pages through images in a ViewPager, with one new ImageView per page. Bitmap items are set
 * directly, String items are loaded by Picasso, and any other type throws. Each page's view also
 * serves as its key, so isViewFromObject compares by identity and destroyItem removes that same
 * view.
 */
package app.ui.list2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImagePagerAdapter<T> extends PagerAdapter {

	private Context context;
	private ArrayList<T> items;

	public ImagePagerAdapter(Context context, ArrayList<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		if (items.get(position) instanceof  Bitmap){
			imageView.setImageBitmap((Bitmap) items.get(position));
		} else if (items.get(position) instanceof  String) {
			Picasso.get().load((String)items.get(position)).into(imageView);
		}
		else {
			// The error is raised when a page is built, not when the adapter is constructed, so an
			// unsupported item only fails once its page is created.
			throw new RuntimeException(items.get(position).getClass() + " is not supported");
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
