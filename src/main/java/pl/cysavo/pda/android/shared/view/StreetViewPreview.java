/*
 * Shows a Street View image for a location and opens the full viewer when tapped. loadPreview
 * stores the location, hides the image container and asks StreetViewLoader for the picture. The
 * callback shows the picture only when it matches the latest request and its metadata is OK, and
 * keeps that metadata for the click. The click handler casts the context to ProgressActivity and
 * passes the stored values, with metadata still null until a load succeeds.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.StreetViewLoader;

import pl.cysavo.pda.android.shared.activities.ProgressActivity;
import pl.cysavo.pda.android.shared.activities.StreetViewActivity;
import pl.cysavo.pda.android.shared.data.StreetViewMetadata;

public class StreetViewPreview extends FrameLayout {
  private ImageView imageView;
  private double latitude;
  private double longitude;
  private int heading;
  private String panoramaTitle;
  private String panoramaId;
  private StreetViewMetadata metadata;

  public StreetViewPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    // Inflated without a parent and then added, so the preview layout becomes this frame's child.
    View view = inflate(getContext(), R.layout.street_view_preview, null);
    addView(view);
    imageView = (ImageView) view.findViewById(R.id.street_view_image);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StreetViewActivity.launchStreetView((ProgressActivity) getContext(), panoramaTitle, panoramaId, latitude, longitude, heading, metadata, null, null);
      }
    });
  }
  
  public void loadPreview(String panoramaTitle, String panoramaId, double latitude, double longitude, int heading) {
    this.panoramaTitle = panoramaTitle;
    this.panoramaId = panoramaId;
    this.latitude = latitude;
    this.longitude = longitude;
    this.heading = heading;
  
    ((ViewGroup) imageView.getParent()).setVisibility(GONE);
  
    // The key comes from a string resource, and false is passed to the loader as given.
    StreetViewLoader.loadStreetView(getContext(), latitude, longitude, heading, false,
        getContext().getString(R.string.street_view_key), new StreetViewLoader.StreetViewCallback() {
      @Override
      public void onStreetViewLoaded(double latitude, double longitude, Bitmap bitmap, StreetViewMetadata metadata) {
        // only show the preview if the result belongs to the most recently requested location
        if (latitude == StreetViewPreview.this.latitude && longitude == StreetViewPreview.this.longitude && metadata != null && metadata.isOk()) {
          imageView.setImageBitmap(bitmap);
          ((ViewGroup) imageView.getParent()).setVisibility(VISIBLE);
          // Kept only from a successful, matching load, so the viewer opens with metadata for the
          // shown image.
          StreetViewPreview.this.metadata = metadata;
        }
      }
    });
  }
}
