/*
 * A card that summarises a list of known damages, with a description and a photo, and opens
 * KnownDamagesActivity for the full list. setKnownDamages stores the list that the details button
 * later passes on, and hides the card when the list is null or empty.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import com.google.android.material.card.MaterialCardView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import pl.cysavo.pda.android.alttaxishared.activities.KnownDamagesActivity;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;

public class KnownDamagesView extends FrameLayout {

  private MaterialCardView cardView;
  private TextView descriptionText;
  private RoundedImageView photoView;
  private Button detailsButton;
  private KnownDamageList damages;

  public KnownDamagesView(Context context,  AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    View itemView = inflate(getContext(), R.layout.view_known_damages, null);
    addView(itemView);

    cardView = itemView.findViewById(R.id.known_damages_card);
    descriptionText = itemView.findViewById(R.id.known_damages_description);
    photoView = itemView.findViewById(R.id.known_damages_photo);
    detailsButton = itemView.findViewById(R.id.known_damages_button);
    detailsButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Passes the list from the latest setKnownDamages call, which is null if that method was
        // never called.
        KnownDamagesActivity.Launcher.start(getContext(), damages);
      }
    });
  }

  public void setKnownDamages(KnownDamageList damages) {
    this.damages = damages;
    // A non-null but empty list hides the card, yet its description and photo are still set below.
    cardView.setVisibility(damages == null || damages.size() <= 0 ? GONE : VISIBLE);

    // With null, the previous description and photo stay in the hidden card.
    if (damages != null) {
      descriptionText.setText(damages.getDescription(getContext()));
      // Picasso loads the URL in the background and puts it into photoView once it is ready.
      Picasso.get()
          .load(damages.getPhotoUrl())
          .into(photoView);
    }
  }
}
