/*
 * The launch method packs title, object id, media types and column count into intent extras, and
 * setupContent reads them back, builds the grid fragment and looks up the gallery. loadMedia only
 * runs from onSelneRiaDataReady. It decodes each media entry's Base64 content to a bitmap, sorts
 * the items and hands them to both the grid and the gallery in the same order, so a grid index
 * doubles as a gallery position. Toolbar navigation and gallery close both go through
 * onBackPressed, which collapses an expanded gallery before leaving the screen.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.controller.BaseController;
import app.soldarel.commands.ErrorCodeHelper;
import app.ui.list2.UndoableListAdapter;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;
import app.util.FragmentTransactions;
import app.mobile.client.modules.common.util.GalleryAnimator;
import app.util.PhotoZoomHelper;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.fragments.StaggeredGridFragment;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.data.ClientObjMediaDataList;
import pl.cysavo.pda.android.shared.data.StaggeredGridItem;
import pl.cysavo.pda.android.shared.view.GalleryView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Shows an object's media as a staggered grid of decoded bitmaps, with a full-screen gallery over
 * it that opens on selection. Media is requested only when onSelneRiaDataReady fires.
 */
public class StaggeredGridActivity extends BaseSelneRiaActivity
{
    /**
     * Object whose media is requested; -1 when the launch intent lacks the extra.
     */
    protected int objId;
    protected ClientObjMediaData.MediaTypes mediaTypes;
    /**
     * Number of grid columns passed to the fragment; 2 when the extra is absent.
     */
    protected int columnCount;

    private ProgressLayout progressLayout;
    private StaggeredGridFragment gridFragment;
    private GalleryView gallery;

    /**
     * Uses the same extra keys setupContent reads, and mediaTypes travels as a Serializable extra.
     */
    public static void launch(@NonNull Activity activity,
                              @NonNull String title,
                              int objId,
                              @NonNull ClientObjMediaData.MediaTypes mediaTypes,
                              int columnCount)
    {
        Intent launchIntent = new Intent(activity, StaggeredGridActivity.class);
        launchIntent.putExtra("TITLE_DATA_KEY", title);
        launchIntent.putExtra("OBJ_ID_DATA_KEY", objId);
        launchIntent.putExtra("MEDIA_TYPES_DATA_KEY", mediaTypes);
        launchIntent.putExtra("COLUMN_COUNT_DATA_KEY", columnCount);
        activity.startActivity(launchIntent);
    }

    /**
     * Shows progress, then requests the media. onFinished hides the progress, and onError shows a
     * dialog whose positive button closes the screen.
     */
    private void loadMedia(int objId, @NonNull ClientObjMediaData.MediaTypes mediaTypes)
    {
        showProgress();
        SelneRiaEngine.getObjMediaData(objId, mediaTypes, new RequestEngine.Callback<ClientObjMediaDataList>()
        {
            @Override
            public void onSuccess(ClientObjMediaDataList data)
            {
                ArrayList<StaggeredGridItem> gridItems = new ArrayList<>();
                for(ClientObjMediaData mediaData : data)
                {
                    StaggeredGridItem gridItem = new StaggeredGridItem();
                    gridItem.id = mediaData.SequenceIndex;
                    gridItem.alternativeId = mediaData.MediaId;
                    // Content holds Base64 text. BitmapFactory returns null for bytes it cannot
                    // decode, so an item may end up with a null bitmap.
                    byte[] bitmapData = Base64.decode(mediaData.Content.getBytes(), Base64.DEFAULT);
                    gridItem.bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                    gridItems.add(gridItem);
                }
                // Orders items by StaggeredGridItem's own comparison, not by the order in which
                // the list arrived.
                Collections.sort(gridItems);
                showImages(gridItems);
            }

            @Override
            public void onError(int errorCode)
            {
                ErrorCodeHelper.showErrorDialog(StaggeredGridActivity.this, errorCode, new DialogUtils.DialogListener()
                {
                    @Override
                    public void onPositive()
                    {
                        supportFinishAfterTransition();
                    }

                    @Override
                    public void onNegative()
                    {

                    }
                });
            }

            @Override
            public void onFinished()
            {
                hideProgress();
            }
        });
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);
        // When extras are missing the id falls back to -1 and the column count to 2, and
        // mediaTypes is null.
        objId = getIntent().getIntExtra("OBJ_ID_DATA_KEY", -1);
        mediaTypes = (ClientObjMediaData.MediaTypes) getIntent().getSerializableExtra("MEDIA_TYPES_DATA_KEY");
        columnCount = getIntent().getIntExtra("COLUMN_COUNT_DATA_KEY", 2);
        setContentView(R.layout.activityStaggeredGrid);
        progressLayout = findViewById(R.id.progressLayout);
        // The toolbar's navigation click goes through onBackPressed, so an open gallery collapses
        // before the screen is left.
        createToolbar(R.id.toolbar, getIntent().getStringExtra("TITLE_DATA_KEY"), null, getAccentColor(),
                false, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                });
        gridFragment = new StaggeredGridFragment();
        gridFragment.setColumnCount(columnCount);
        // Only selection changes react. Clicks, swaps and removals do nothing, and undo is turned
        // off.
        gridFragment.setItemListener(new UndoableListAdapter.ItemListener<StaggeredGridItem>()
        {
            @Override
            public void onItemClick(UndoableListAdapter.UndoableViewHolder<StaggeredGridItem> holder, StaggeredGridItem item, int position)
            {

            }

            @Override
            public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder<StaggeredGridItem> holder,
                                           StaggeredGridItem oldItem,
                                           StaggeredGridItem newItem)
            {
                // Expands the gallery to the progress layout's size and moves it to the grid index
                // of oldItem. That index is valid in the gallery because showImages fills both
                // from one list.
                GalleryAnimator.expand(gallery, progressLayout.getWidth(), progressLayout.getHeight());
                gallery.setSelectedPosition(gridFragment.getData().indexOf(oldItem));
            }

            @Override
            public void onItemSwapped(StaggeredGridItem item1, StaggeredGridItem item2)
            {

            }

            @Override
            public void onItemRemoved(UndoableListAdapter.UndoableViewHolder<StaggeredGridItem> holder,
                                      StaggeredGridItem item,
                                      int position)
            {

            }

            @Override
            public boolean isUndoEnabled()
            {
                return false;
            }
        });
        FragmentTransactions.addFragment(getSupportFragmentManager(), R.id.fragmentContainer, gridFragment, false);
        // This is the view whose width onBackPressed checks to decide whether the gallery is open.
        gallery = findViewById(R.id.galleryView);
        // Closing the gallery also routes through onBackPressed, which collapses it while its
        // width is above zero.
        gallery.setOnCloseListener(new GalleryView.CloseListener()
        {
            @Override
            public void onClose()
            {
                onBackPressed();
            }
        });
        new PhotoZoomHelper(this);
    }

    @NonNull
    @Override
    public ProgressLayout getProgressLayout()
    {
        return progressLayout;
    }

    @Override
    protected void onSelneRiaDataReady(@NonNull SelneRiaExtendedData data, boolean hasConnection)
    {
        loadMedia(objId, mediaTypes);
    }

    /**
     * This screen has no overlay container and no trip manager, and it needs neither location nor
     * object data.
     */
    @Override
    protected FrameLayout getOverlayContainer()
    {
        return null;
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }

    @Override
    protected BaseController createTripManager()
    {
        return null;
    }

    @Override
    public void onBackPressed()
    {
        // Any width above zero counts as an open gallery, so that back press only collapses it.
        // Only a press when the width is zero or less leaves the screen.
        if(gallery.getLayoutParams().width > 0)
        {
            GalleryAnimator.collapse(gallery);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean usesObjData()
    {
        return false;
    }

    protected void showImages(ArrayList<StaggeredGridItem> items)
    {
        // The bitmap list mirrors items index for index, which onSelectionChanged relies on when
        // it maps a grid item to a gallery position.
        ArrayList<Bitmap> galleryItems = new ArrayList<>();
        for(StaggeredGridItem item : items)
        {
            galleryItems.add(item.bitmap);
        }
        gridFragment.setItems(items);
        gallery.setImages(galleryItems);
    }
}
