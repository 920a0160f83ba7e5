/*
 * Loads an object's media through a cached Loader, decodes the first entry's base64 content into a
 * bitmap and optionally scales it. It then hands the bitmap to the subclass and to the caller.
 * Subclasses choose the cache name, the icon size and where the image is stored.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.data.Loader;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.data.ClientObjMediaDataList;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;

public abstract class ObjImageHelper {
    private static final Logger log = LoggerFactory.getLogger(ObjImageHelper.class);

    protected Loader<ClientObjDataExtended, ClientObjMediaDataList> objectImageLoader = null;

    public ObjImageHelper(Context context, Loader.Callback<ClientObjDataExtended, ClientObjMediaDataList> callbackFactory) {
        Loader<ClientObjDataExtended, ClientObjMediaDataList> l = null;
        if (l == null) {
            // getCacheName is called from this constructor, before subclass fields are set, so
            // implementations must return a value that does not depend on them.
            objectImageLoader = new Loader<ClientObjDataExtended, ClientObjMediaDataList>(context, getCacheName(), ClientObjMediaDataList.class, callbackFactory);
        }
    }

    public void loadImage(final Context context, final ClientObjDataExtended objData, final RequestEngine.SuccessCallback<Bitmap> onImageLoaded) {
        objectImageLoader.load(objData, new Loader.ResultCallback<ClientObjMediaDataList>() {
            @Override
            public void onError(Throwable throwable) {
                log.error(throwable.toString());
                Log.e("ObjImageHelper", throwable.toString());
            }

            @Override
            public void onSuccess(ClientObjMediaDataList result) {
                // Only the first media entry is used; an empty result is skipped.
                if (result.size() == 0) {
                    return;
                }
                final Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(((ClientObjMediaData) result.get(0)).Content);
                Bitmap scaled = bitmap;
                // A size of zero or less keeps the decoded bitmap at its own size.
                if (getIconSize(scaled) > 0) {
                    scaled = BitmapUtils.scaleToDensity(context, bitmap, getIconSize(bitmap));
                }
                // The subclass stores the image before the caller's callback runs.
                applyImage(objData, scaled);
                if (onImageLoaded != null) {
                    onImageLoaded.onSuccess(scaled);
                }
            }
        });
    }




    protected abstract void applyImage(ClientObjDataExtended objData, Bitmap bitmap);
    protected abstract int getIconSize(Bitmap bitmap);
    protected abstract String getCacheName();

}
