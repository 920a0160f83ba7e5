/*
 * Shows a company's icon, taken from one image cache that all instances share and that is built
 * the first time any instance asks for it. setCompany reaches the cache through CacheHolder and
 * passes the company plus a callback. On a miss, CompanyImageCacheLoader waits for
 * SelneRiaEngine.whenUserReady and then requests the image by company id. A base64 string that
 * comes back is decoded by BitmapUtils and shown. Server error codes are wrapped in an exception,
 * and the view logs any error it receives.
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

public final class CompanyImageView extends ImageView {
  /**
   * The one shared accessor for the cache. The null argument only selects the public constructor,
   * which delegates to the private one.
   */
  public static final CacheHolder holder = new CacheHolder(null);
  // Shared cache of company icons, created on first use
  private static final Lazy<ImageCache<ClientSimpleCompanyData, String>> cacheLazy;

  static {
    // Kotlin's lazy uses its synchronized mode, so the initializer runs at most once per process
    // and only when getValue is first called.
    cacheLazy = LazyKt.lazy(CompanyImageView.ImageCacheInitializer.INSTANCE);
  }

  public static final Lazy<ImageCache<ClientSimpleCompanyData, String>> getCache() {
    return cacheLazy;
  }

  public CompanyImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * company must be non-null. When IconBase64Hash is null, nothing is fetched and the view keeps
   * the image it already shows.
   */
  public final void setCompany(ClientSimpleCompanyData company) {
    if (company.IconBase64Hash != null) {
      CacheHolder.getCache(holder).fetch(company, new ImageCache.Callback<String>() {
        @Override
        public void onSuccess(String result) {
          // A null result leaves the current image in place instead of clearing it.
          if (result != null) {
            CompanyImageView.this.setImageBitmap(BitmapUtils.decodeBase64Bitmap(result));
          }

        }

        @Override
        public void onError(Throwable error) {
          Log.e("CompanyImageView", String.valueOf(error));
        }
      });
    }

  }

  static final class ImageCacheInitializer extends Lambda<ImageCache<ClientSimpleCompanyData, String>> implements Function0<ImageCache<ClientSimpleCompanyData, String>> {
    public static final CompanyImageView.ImageCacheInitializer INSTANCE = new CompanyImageView.ImageCacheInitializer();

    @Override
    public final ImageCache<ClientSimpleCompanyData, String> invoke() {
      // Builds the cache from the application context, the name companyImage, base64 String values
      // and the loader that fetches entries the cache does not hold.
      return new ImageCache<>(ClientApplication.getInstance(), "companyImage", String.class, new CompanyImageView.ImageCacheInitializer.CompanyImageCacheLoader());
    }

    ImageCacheInitializer() {
      super(0);
    }

    public static final class CompanyImageCacheLoader implements ImageCache.Loader<ClientSimpleCompanyData, String> {
      CompanyImageCacheLoader() {
      }

      @Override
      public void load(ClientSimpleCompanyData key, ImageCache.Callback<String> callback) {
        // Only queues the work. The server call is made in CompanyImageRequest.onReady, which
        // carries the cache callback so the result returns to the cache.
        SelneRiaEngine.whenUserReady(new CompanyImageView.ImageCacheInitializer.CompanyImageCacheLoader.CompanyImageRequest(key, callback));
      }

      @Override
      public String keyOf(ClientSimpleCompanyData key) {
        // On the setCompany path this hash is never null, because setCompany skips companies that
        // have no icon hash.
        String hash = key.IconBase64Hash;
        return hash;
      }

      static final class CompanyImageRequest implements SelneRiaEngine.UserReadyCallback {
        final ClientSimpleCompanyData company;
        final ImageCache.Callback<String> callback;

        @Override
        public final void onReady() {
          // Asks by CompanyId with false as the second argument. CompanyObjImageView makes the
          // same call with true.
          SelneRiaEngine.getCompanyImage(this.company.CompanyId, false, new RequestEngine.Callback<String>() {
            @Override
            public void onSuccess(String result) {
              CompanyImageRequest.this.callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode) {
              // Turns the numeric code into an exception, so an error code of 5 gives a message
              // ending in errorCode: 5.
              CompanyImageRequest.this.callback.onError(new Exception("Error during getCompanyImage call, errorCode: " + errorCode));
            }

            @Override
            public void onFinished() {
            }
          });
        }

        CompanyImageRequest(ClientSimpleCompanyData company, ImageCache.Callback callback) {
          this.company = company;
          this.callback = callback;
        }
      }
    }
  }

  public static final class CacheHolder {
    private CacheHolder() {
    }

    public static final ImageCache getCache(CacheHolder receiver) {
      return receiver.loadCache();
    }

    public CacheHolder(DefaultConstructorMarker constructorMarker) {
      this();
    }

    /**
     * getValue builds the cache on the first call and returns the same instance on every later
     * call.
     */
    private final ImageCache<ClientSimpleCompanyData, String> loadCache() {
      Lazy<ImageCache<ClientSimpleCompanyData, String>> lazy = CompanyImageView.getCache();
      CacheHolder companion = CompanyImageView.holder;
      return lazy.getValue();
    }
  }
}
