package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.data.Loader;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaDataList;

/**
 * Loads an object's list icon through the cache and keeps it on the object as its custom icon.
 */
public class ObjIconCache extends ObjImageHelper {

    public ObjIconCache(Context context, Loader.Callback<ClientObjDataExtended, ClientObjMediaDataList> callbackFactory) {
        super(context, callbackFactory);
    }

    public void loadIcon(Context context, ClientObjDataExtended objData, RequestEngine.SuccessCallback<Bitmap> onIconLoaded) {
        loadImage(context, objData, onIconLoaded);
    }

    @Override
    protected void applyImage(ClientObjDataExtended objData, Bitmap bitmap) {
        objData.setCustomIcon(bitmap);
    }

    @Override
    protected int getIconSize(Bitmap bitmap) {
        // The icon is shown as decoded.
        return 0;
    }

    @Override
    protected String getCacheName() {
        return "objIcon";
    }
}
