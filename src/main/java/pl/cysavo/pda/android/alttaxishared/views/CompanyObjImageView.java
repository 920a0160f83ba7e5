/*
 * Shows a company's object icon, following the same flow as CompanyImageView but with its own
 * state. It keys on ObjIconBase64Hash, keeps a separate cache named companyObjImage and calls
 * getCompanyImage with true instead of false. setCompany gets the lazily built shared cache
 * through ObjImageCacheHolder. On a miss, CompanyObjImageCacheLoader waits for
 * SelneRiaEngine.whenUserReady before calling the server. The base64 result is decoded into a
 * bitmap for the view, and any error that reaches the view is logged.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import app.cache.ImageCache;
import app.history.tasks.RequestEngine;
import app.client.mobile.android.shared.application.ClientApplication;
import app.selneria.engine.SelneRiaEngine;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;

public final class CompanyObjImageView extends ImageView {
  /**
   * The shared accessor for this view's cache. It is separate from CompanyImageView.holder, so the
   * two caches never share entries.
   */
  public static final ObjImageCacheHolder holder = new ObjImageCacheHolder(null);
  // Shared cache of company object icons, created on first use
  private static final Lazy<ImageCache<ClientSimpleCompanyData, String>> cacheLazy;

  static {
    // Synchronized Kotlin lazy, so the initializer runs at most once per process and only on first
    // access.
    cacheLazy = LazyKt.lazy(ObjImageCacheInitializer.INSTANCE);
  }

  public static final Lazy<ImageCache<ClientSimpleCompanyData, String>> getCache() {
    return cacheLazy;
  }

  public CompanyObjImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * company must be non-null. When ObjIconBase64Hash is null, nothing is requested and the current
   * image stays.
   */
  public final void setCompany(ClientSimpleCompanyData company) {
    if (company.ObjIconBase64Hash != null) {
      ObjImageCacheHolder.getCache(holder).fetch(company, new ImageCache.Callback<String>() {
        @Override
        public void onSuccess(String result) {
          // A null result is ignored, so the previously shown image is not cleared.
          if (result != null) {
            CompanyObjImageView.this.setImageBitmap(BitmapUtils.decodeBase64Bitmap(result));
          }

        }

        @Override
        public void onError(Throwable error) {
          Log.e("CompanyObjImageView", String.valueOf(error));
        }
      });
    }

  }

  static final class ObjImageCacheInitializer extends Lambda<ImageCache<ClientSimpleCompanyData, String>> implements Function0<ImageCache<ClientSimpleCompanyData, String>> {
    public static final ObjImageCacheInitializer INSTANCE = new ObjImageCacheInitializer();

    @Override
    public final ImageCache<ClientSimpleCompanyData, String> invoke() {
      // Uses the application context and the cache name companyObjImage, which keeps these entries
      // apart from the plain company icons.
      return new ImageCache<>(ClientApplication.getInstance(), "companyObjImage", String.class, new CompanyObjImageCacheLoader());
    }

    ObjImageCacheInitializer() {
      super(0);
    }

    public static final class CompanyObjImageCacheLoader implements ImageCache.Loader<ClientSimpleCompanyData, String> {
      CompanyObjImageCacheLoader() {
      }

      @Override
      public void load(ClientSimpleCompanyData key, ImageCache.Callback<String> callback) {
        // Defers the request until the engine reports a ready user. The request object holds the
        // company and the cache callback until onReady runs.
        SelneRiaEngine.whenUserReady(new CompanyObjImageRequest(key, callback));
      }

      @Override
      public String keyOf(ClientSimpleCompanyData key) {
        // Keyed on the object icon hash, not IconBase64Hash, so a company whose object icon
        // changes gets a different key.
        String hash = key.ObjIconBase64Hash;
        return hash;
      }

      static final class CompanyObjImageRequest implements SelneRiaEngine.UserReadyCallback {
        final ClientSimpleCompanyData company;
        final ImageCache.Callback<String> callback;

        @Override
        public final void onReady() {
          // The true flag is the only difference from the request in CompanyImageView. The company
          // id is the same.
          SelneRiaEngine.getCompanyImage(this.company.CompanyId, true, new RequestEngine.Callback<String>() {
            @Override
            public void onSuccess(String result) {
              CompanyObjImageRequest.this.callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode) {
              // Wraps the numeric code in an exception, so a code of 7 ends the message with
              // errorCode: 7.
              CompanyObjImageRequest.this.callback.onError(new Exception("Error during getCompanyObjImage call, errorCode: " + errorCode));
            }

            @Override
            public void onFinished() {
            }
          });
        }

        CompanyObjImageRequest(ClientSimpleCompanyData company, ImageCache.Callback callback) {
          this.company = company;
          this.callback = callback;
        }
      }
    }
  }

  public static final class ObjImageCacheHolder {
    private ObjImageCacheHolder() {
    }

    public static final ImageCache getCache(ObjImageCacheHolder receiver) {
      return receiver.loadCache();
    }

    public ObjImageCacheHolder(DefaultConstructorMarker constructorMarker) {
      this();
    }

    /**
     * Reading the Lazy creates the cache on the first call and then always returns that instance.
     */
    private final ImageCache<ClientSimpleCompanyData, String> loadCache() {
      Lazy<ImageCache<ClientSimpleCompanyData, String>> lazy = CompanyObjImageView.getCache();
      ObjImageCacheHolder companion = CompanyObjImageView.holder;
      return lazy.getValue();
    }
  }
}
