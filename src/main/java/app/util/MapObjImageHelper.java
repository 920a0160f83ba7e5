/*
 * Loads object images for map use: each bitmap becomes the object's custom map icon, scaled by a
 * quarter of its larger side, and is cached under its own cache name.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.data.Loader;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaDataList;

public class MapObjImageHelper extends ObjImageHelper {

    public MapObjImageHelper(Context context, Loader.Callback<ClientObjDataExtended, ClientObjMediaDataList> callbackFactory) {
        super(context, callbackFactory);
    }

    @Override
    protected void applyImage(ClientObjDataExtended objData, Bitmap bitmap) {
        objData.setCustomIconForMap(bitmap);
    }
    @Override
    protected int getIconSize(Bitmap bitmap) {
        // Example: a 400 x 300 bitmap gives an icon size of 100.
        return Math.max(bitmap.getWidth(), bitmap.getHeight()) / 4;
    }

    @Override
    protected String getCacheName() {
        return "objMapImage";
    }

}
