/*
 * Opens an enlarged preview when a thumbnail in a ConditionQuestionView is tapped. It decodes the
 * photo's base64 data and animates through the owner's PhotoZoomHelper into the host's deletable
 * image and preview container. It then points that image's delete button at this photo, so a
 * delete removes the thumbnail opened last.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;

import app.util.ImageUtils;

import pl.cysavo.pda.android.alttaxishared.data.PhotoData;

class PhotoClickListener implements View.OnClickListener {

    final PhotoData photo;
    final RoundedImageView photoView;
    final ConditionQuestionView owner;

    PhotoClickListener(ConditionQuestionView owner, RoundedImageView iv, PhotoData photo) {
        this.owner = owner;
        this.photoView = iv;
        this.photo = photo;
    }

    @Override
    public void onClick(View v) {
        owner.photoAnimator.showPhoto(
                photoView,
                owner.questionListener.getDeletableImage(),
                owner.questionListener.getPreviewContainer(),
                ImageUtils.decodeBase64Bitmap(photo.photoBase64));

        owner.questionListener.getDeletableImage().setOnDeleteClickListener(new PhotoDeleteListener(this));
    }
}
