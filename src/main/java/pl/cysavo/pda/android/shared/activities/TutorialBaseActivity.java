/*
 * Maps a subclass's per-page arrays onto the pager screen. Titles, subtitle, texts, button labels
 * and colours pass straight to PagerActivity, and createAdapter builds one image view per page.
 * The image and asset arrays are fetched once when the adapter is made, and each page is filled
 * from them in instantiateItem. Finishing the onboarding runs onTutorialFinished.
 */
package pl.cysavo.pda.android.shared.activities;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Tutorial on top of the pager screen. Each page shows an image: a stored asset file when the
 * subclass has one for that page, otherwise the page's image resource.
 */
public abstract class TutorialBaseActivity extends PagerActivity {

    protected abstract String[] getPageTitles();

    protected abstract String[] getPageSubtitles();

    protected abstract String[] getPageTexts();

    protected abstract String[] getPageButtonLabels();

    protected abstract int[] getPageImages();

    protected abstract int[] getPageColors();

    protected abstract String getHeaderSubtitle();

    protected abstract void onTutorialFinished();

    protected abstract ArrayList<String> getPageAssets();

    @Override
    protected PagerAdapter createAdapter() {
        final int[] images = getPageImages();
        final ArrayList<String> assets = getPageAssets();
        // The images array sets the page count, and the titles count only when it is null. For
        // example, null images and four titles give four pages, and both null give none.
        final int count = images != null ? images.length : (getPageTitles() != null ? getPageTitles().length : 0);

        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so plain identity
                // decides the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(TutorialBaseActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // An asset path wins over the resource. A shorter asset list or a null entry falls
                // back to the image array, and decodeFile gives null for an unreadable file, which
                // leaves the view blank.
                if (assets != null && position < assets.size() && assets.get(position) != null) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(assets.get(position)));
                } else if (images != null && images[position] != 0) {
                    // A resource id of 0 marks a page with no image, and its view stays empty.
                    imageView.setImageResource(images[position]);
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    @Override
    protected String[] getTitles() {
        return getPageTitles();
    }

    @Override
    protected String getSubtitle() {
        return getHeaderSubtitle();
    }

    @Override
    protected String[] getDescriptions() {
        return getPageTexts();
    }

    @Override
    protected String[] getHelpLabels() {
        return getPageButtonLabels();
    }

    /**
     * Tutorial pages carry no help links.
     */
    @Override
    protected String[] getHelpUrls() {
        return null;
    }

    @Override
    protected int[] getThemeColors() {
        return getPageColors();
    }

    /**
     * The status bar takes each page colour darkened by a fifth.
     */
    @Override
    protected int[] getStatusBarColors() {
        int[] colors = getPageColors();
        if (colors == null) {
            return null;
        }
        int[] statusColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Integer maths truncates each channel, e.g. (200, 99, 50) becomes (160, 79, 40).
            // Color.rgb makes the result opaque whatever the page colour's alpha was.
            statusColors[i] = Color.rgb(Color.red(colors[i]) * 4 / 5, Color.green(colors[i]) * 4 / 5, Color.blue(colors[i]) * 4 / 5);
        }
        return statusColors;
    }

    @Override
    protected void onOnboardingFinished() {
        onTutorialFinished();
    }
}
