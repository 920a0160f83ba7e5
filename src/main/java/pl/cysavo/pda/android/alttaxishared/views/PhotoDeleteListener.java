/*
 * Deletes the photo behind a PhotoClickListener: it removes the thumbnail from the owner's photo
 * strip and drops the photo's path and base64 data from the owner's condition state.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.view.View;

class PhotoDeleteListener implements View.OnClickListener {
    final PhotoClickListener clickListener;

    PhotoDeleteListener(PhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        clickListener.owner.removePhoto(
                clickListener.photo.photoPath,
                clickListener.photo.photoBase64,
                clickListener.photoView,
                clickListener.owner.photoContainer);
    }
}
