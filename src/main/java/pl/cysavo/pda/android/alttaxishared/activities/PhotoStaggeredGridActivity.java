/*
 * Shows photos from a list of URLs in a staggered grid. The list comes from the launching Intent,
 * or from saved state after the activity is recreated. Once onSelneRiaDataReady fires, every URL
 * is requested through SelneRiaEngine, each loaded bitmap is wrapped in a StaggeredGridItem, and
 * the whole set is shown after every request has reached onFinished.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

import app.selneria.engine.SelneRiaEngine;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.data.StaggeredGridItem;

public class PhotoStaggeredGridActivity extends StaggeredGridActivity {

    public static void startPhotoGrid(final Activity activity, final String title, final ArrayList<String> photoUrls, final int columnCount){
        final Intent intent = new Intent(activity, PhotoStaggeredGridActivity.class);
        intent.putExtra("TITLE_DATA_KEY", title);
        intent.putExtra("URL_LIST_DATA_KEY", photoUrls);
        intent.putExtra("COLUMN_COUNT_DATA_KEY", columnCount);
        activity.startActivity(intent);
    }

    @Override
    protected void setupContent(final Bundle savedInstanceState){
        super.setupContent(savedInstanceState);

        // Saved state takes priority over the Intent, so a recreated activity keeps the list it
        // saved in onSaveInstanceState.
        photoUrls = savedInstanceState != null ? savedInstanceState.getStringArrayList("URL_LIST_DATA_KEY") : getIntent().getStringArrayListExtra("URL_LIST_DATA_KEY");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("URL_LIST_DATA_KEY", photoUrls);
    }

    @Override
    protected void onSelneRiaDataReady(final SelneRiaExtendedData selneRiaExtendedData, final boolean mapSettingChanged) {
        loadPhotos(photoUrls);
    }

    private void loadPhotos(final ArrayList<String> photoUrls) {
        // remainingUrlList counts pending requests; the loop iterates over this copy while
        // onFinished removes entries from it. Each item's id is the URL's index in the original
        // list, and for duplicate URLs indexOf returns the first index. Failed images are left
        // out. imageList fills in completion order. With an empty URL list, showImages is never
        // called.
        final ArrayList<String> remainingUrlList = new ArrayList<String>(photoUrls);
        final ArrayList<StaggeredGridItem> imageList = new ArrayList<>();

        for(final String url: remainingUrlList) {
            showLoading(url);
            SelneRiaEngine.getImage(url, new RequestCallback<Bitmap>() {
                @Override
                public void onSuccess(final Bitmap result) {
                    final StaggeredGridItem item = new StaggeredGridItem();
                    item.id = photoUrls.indexOf(url);
                    item.bitmap = result;
                    imageList.add(item);
                }

                @Override
                public void onError(final int errorCode) {
                }

                @Override
                public void onFinished() {
                    hideLoading(url);
                    remainingUrlList.remove(url);
                    if(remainingUrlList.size() == 0)
                        showImages(imageList);
                }
            });
        }
    }

    protected ArrayList<String> photoUrls;
}
