/*
 * Shows a detail screen for one object: its name, short address, distance, an HTML note, and two
 * images fetched separately. start packs two ClientObjDataExtended objects into the intent, and
 * setupContent reads them back, inflates the layout and fills the text views. It prefers the first
 * object's values and falls back to the second for address and distance. When onSelneRiaDataReady
 * fires, two independent media requests each decode their first returned item into the cover photo
 * or the infographic view. The close button returns RESULT_OK to the caller.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.util.ColorUtils;
import app.history.tasks.RequestEngine;
import app.ui.list.ObjectListAdapter.ObjectViewHolder;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.data.ClientObjMediaDataList;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class BaseReservationDescriptionActivity extends BaseOrderActivity
{

    /**
     * Object being described, read from the "OBJ_REQUEST_KEY" extra; every displayed field and
     * both media requests read from it.
     */
    private ClientObjDataExtended extendedObjData;
    /**
     * Fallback object from "BASE_REQUEST_KEY". It may be null, and it is consulted only when the
     * primary object has no last sample or no positive distance.
     */
    private ClientObjDataExtended baseObjData;
    private ImageView coverPhoto;
    private ImageView infographic;
    private TextView nameText;
    private TextView addressText;
    private TextView distanceText;
    private CollapsingToolbarLayout collapsingToolbar;
    private WebView noteView;
    private ViewGroup distanceContainer;
    private ProgressLayout progressLayout;
    private MaterialButton closeButton;

    /**
     * Launched for a result so that the caller receives RESULT_OK from the close button. Both
     * objects travel as serializable extras under the keys that setupContent reads, and the base
     * object may be null.
     */
    public static void start(Activity context, int requestCode, ClientObjDataExtended objData, ClientObjDataExtended baseObjData)
    {
        Intent intent = new Intent(context, BaseReservationDescriptionActivity.class);
        intent.putExtra("OBJ_REQUEST_KEY", objData);
        intent.putExtra("BASE_REQUEST_KEY", baseObjData);

        context.startActivityForResult(intent, requestCode, new Bundle());
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);

        // The extras are read before any view is filled because every later step dereferences
        // extendedObjData.
        extendedObjData = (ClientObjDataExtended) getIntent().getSerializableExtra("OBJ_REQUEST_KEY");
        baseObjData = (ClientObjDataExtended) getIntent().getSerializableExtra("BASE_REQUEST_KEY");

        setContentView(R.layout.activity_base_reservation_description);

        progressLayout = findViewById(R.id.description_progress);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        distanceContainer = findViewById(R.id.distance_container);
        coverPhoto = findViewById(R.id.cover_photo);
        // Tapping the cover opens a grid of cover photos only when the object supports several
        // images; otherwise the tap does nothing.
        coverPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(extendedObjData.supportsMultiImages())
                    StaggeredGridActivity.launch(BaseReservationDescriptionActivity.this,
                            extendedObjData.ObjName, extendedObjData.ObjId, ClientObjMediaData.MediaTypes.CoverPhoto,
                            2);
            }
        });
        infographic = findViewById(R.id.infographic);
        nameText = findViewById(R.id.name_text);
        addressText = findViewById(R.id.address_text);
        distanceText = findViewById(R.id.distance_text);
        noteView = findViewById(R.id.note_view);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseReservationDescriptionActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // This local shadows the addressText field, so the field is reached through
        // this.addressText below. The object's own last sample wins, and the base object's sample
        // is used only when the primary has none. With neither, the value stays null and the
        // toolbar subtitle and address text are empty.
        String addressText = null;
        if (extendedObjData.LastSampleRec != null)
        {
            addressText = extendedObjData.LastSampleRec.getShortAddress();
        }
        else if (baseObjData != null && baseObjData.LastSampleRec != null)
        {
            addressText = baseObjData.LastSampleRec.getShortAddress();
        }

        createToolbar(R.id.toolbar, extendedObjData.ObjName, addressText, getAccentColor(), false, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        nameText.setText(extendedObjData.ObjName);
        this.addressText.setText(addressText);
        // Uses the primary distance if it is positive or if there is no base object. For example,
        // a primary of 0 with a base of 1200 gives 1200, and 0 with no base stays 0. The container
        // is hidden whenever the chosen value is not positive.
        double distance = extendedObjData.distance > 0 || baseObjData == null ? extendedObjData.distance : baseObjData.distance;
        distanceText.setText(ObjectViewHolder.formatDistance(distance, true));
        distanceContainer.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
        // The note is loaded as HTML with the default mime type and encoding, and the transparent
        // background lets the layout show through.
        noteView.loadData(extendedObjData.ObjNote, null, null);
        noteView.setBackgroundColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(ColorUtils.resolveColor(this, R.color.collapsed_title_color));
        // The expanded title is transparent, so a title appears only in the collapsed toolbar; the
        // large name is already shown by nameText.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return progressLayout;
    }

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
    protected boolean usesObjData()
    {
        return false;
    }

    /**
     * Each request shows loading under its own key and clears that same key in onFinished, so
     * every show is paired with its hide.
     */
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean isFromBackup)
    {
        showLoading("cover_photo_action");
        SelneRiaEngine.getObjMediaData(extendedObjData.ObjId, ClientObjMediaData.MediaTypes.CoverPhoto, new RequestEngine.Callback<ClientObjMediaDataList>()
        {
            @Override
            public void onFinished()
            {
                hideLoading("cover_photo_action");
            }

            @Override
            public void onSuccess(ClientObjMediaDataList o)
            {
                // Only the first media item is used, and an empty list leaves the view unchanged.
                // Content is Base64 text that is decoded to bytes and then to a bitmap.
                if(o.size() > 0)
                {
                    byte[] initialDecoded = Base64.decode(o.get(0).Content.getBytes(), Base64.DEFAULT);
                    Bitmap image = BitmapFactory.decodeByteArray(initialDecoded, 0, initialDecoded.length);
                    coverPhoto.setImageBitmap(image);
                }
            }

            @Override
            public void onError(int ec)
            {
            }
        });

        showLoading("infographic_action");
        SelneRiaEngine.getObjMediaData(extendedObjData.ObjId, ClientObjMediaData.MediaTypes.Infographic, new RequestEngine.Callback<ClientObjMediaDataList>()
        {
            @Override
            public void onFinished()
            {
                hideLoading("infographic_action");
            }

            @Override
            public void onSuccess(ClientObjMediaDataList o)
            {
                if(o.size() > 0)
                {
                    byte[] initialDecoded = Base64.decode(o.get(0).Content.getBytes(), Base64.DEFAULT);
                    Bitmap image = BitmapFactory.decodeByteArray(initialDecoded, 0, initialDecoded.length);
                    infographic.setImageBitmap(image);
                }
            }

            // An error leaves the infographic view as the layout defines it.
            @Override
            public void onError(int ec)
            {
            }
        });
    }

    @Override
    public boolean isRentScreenActive()
    {
        return false;
    }
}
