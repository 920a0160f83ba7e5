/*
 * Lists KnownDamage records. Each row has a swipeable photo pager, a page indicator, a preview
 * image, the damaged vehicle element, a description and an index. DamageViewHolder looks its views
 * up once. bindContent either builds an ImagePagerAdapter over the photo URLs, wires the indicator
 * to the pager and loads the first URL with Picasso, or clears all three when there are no photos.
 * The holder supplies no transition key and no primary or transition view.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import app.ui.ResourceIds;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.ImagePagerAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class DamageAdapter extends UndoableListAdapter<KnownDamage> {
    private int layoutResId = ResourceIds.itemKnownDamage;

    public DamageAdapter(androidx.fragment.app.FragmentActivity activity, List<KnownDamage> objects, ItemListener itemListener) {
        super(activity, objects, false, itemListener);
    }

    @Override
    protected int getLayoutId(int pos) {
        return layoutResId;
    }

    @Override
    protected UndoableViewHolder<KnownDamage> createViewHolder(Context context, View view, ItemCallback<KnownDamage> callback, int pos) {
        return new DamageViewHolder(context, view, 100, callback);
    }

    public static class DamageViewHolder extends UndoableViewHolder<KnownDamage> {
        protected ViewPager photoPager;
        protected CirclePageIndicator pageIndicator;
        protected RoundedImageView photoView;
        protected TextView vehicleText;
        protected TextView descriptionText;
        protected TextView indexText;

        public DamageViewHolder(Context context, View itemView, long defaultUndoDuration, ItemCallback callback) {
            super(context, itemView, false, defaultUndoDuration, callback);
            photoPager = itemView.findViewById(R.id.photoPager);
            pageIndicator = itemView.findViewById(R.id.pageIndicator);
            photoView = itemView.findViewById(R.id.image);
            vehicleText = itemView.findViewById(R.id.vehicleElement);
            descriptionText = itemView.findViewById(R.id.damageDescription);
            indexText = itemView.findViewById(R.id.damageIndex);
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected int getUndoMessageId() {
            return -1;
        }

        @Override
        protected String getTransitionKey(KnownDamage item) {
            // Every item, null or not, gets a null transition key.
            return null;
        }

        @Override
        public View getPrimaryView() {
            return null;
        }

        @Override
        public View getTransitionView() {
            return null;
        }

        @Override
        protected void bindContent(final KnownDamage item) {
            if (item == null) return;

            // Only a non-null, non-empty photo list fills the pager, indicator and photo.
            // Otherwise they are cleared.
            if (item.getPhotoUrls() != null && item.getPhotoUrls().size() > 0) {
                // A new pager adapter is built on every bind, so a rebound holder does not keep
                // the previous record's pages.
                PagerAdapter imagePagerAdapter = new ImagePagerAdapter<>(context, item.getPhotoUrls());
                photoPager.setAdapter(imagePagerAdapter);

                pageIndicator.setVisibility(View.VISIBLE);
                // The pager gets its adapter first because ViewPagerIndicator's setViewPager
                // throws when the pager has no adapter.
                pageIndicator.setViewPager(photoPager);
                // Left margin grows with the number of pages
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
                // getCount() / 2 is integer division before multiplying by 4. So 5 photos give 8
                // dp, 4 give 8 dp and 1 gives 0 dp. The pixel result is truncated to int.
                layoutParams.setMargins((int) DisplayUtils.dpToPx(imagePagerAdapter.getCount() / 2 * 4, context), 0, 0, 0);
                pageIndicator.setLayoutParams(layoutParams);

                // Only the first URL goes into photoView, while the pager gets the full list.
                Picasso.get().load(item.getPhotoUrls().get(0)).into(photoView);
            } else {
                photoPager.setAdapter(null);
                pageIndicator.setVisibility(View.GONE);
                // The pending Picasso load is cancelled before the drawable is cleared, so a load
                // started for an earlier record cannot fill the image afterwards.
                Picasso.get().cancelRequest(photoView);
                photoView.setImageDrawable(null);
            }

            // shortValue() is called on vehicle_element, so it must be non-null here.
            vehicleText.setText(KnownDamage.VehicleElementTypes.getDescription(context, item.vehicle_element.shortValue(), false));
            descriptionText.setText(item.description);

            // A null index shows "1", and index 3 shows "3".
            indexText.setText("" + (item.index != null ? item.index : 1) + "");
        }
    }
}
