/*
 * Resolves Firebase Dynamic Links, taken either from a given address or from the launching
 * activity's intent, and reports an extracted id back through LinkCallback. resolveDynamicLink
 * registers success, failure and completion listeners scoped to the callback's activity. Success
 * with a link goes through handleLinkUri, which hands onLinkResult the link text after the host,
 * while a failure or a result without a link reports null instead. The remaining static helpers
 * classify or trim link text by plain substring matching.
 */
package app.soldarel.commands;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DynamicLinks {

  /**
   * Supplies the activity that scopes the task listeners and receives the outcome; source is
   * passed through untouched so the caller can tell requests apart.
   */
  public interface LinkCallback {

    Activity getContext();

    void onLinkResult(String id, Object source);
  }
  
  /**
   * Replaces every occurrence, not only a leading one, so "view/unlock/7" becomes "view/7"; a null
   * address throws NullPointerException.
   */
  public static String stripUnlockPrefix(String address) {
    return address.replace("unlock/", "");
  }

  
  public static String removeSubstring(String address, String substring) {
    return address.replace(substring, "");
  }

  public static void resolveDynamicLink(final LinkCallback linkCallback, String address, final Object source) {
    FirebaseDynamicLinks firebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
    Task<PendingDynamicLinkData> pendingDynamicLinkData;
    // A null or empty address falls back to whatever link arrived with the activity's intent.
    if (!TextUtils.isEmpty(address)) {
      pendingDynamicLinkData = firebaseDynamicLinks.getDynamicLink(Uri.parse(address));
    } else {
      pendingDynamicLinkData = firebaseDynamicLinks.getDynamicLink(linkCallback.getContext().getIntent());
    }
    // Activity-scoped listeners are dropped when that activity stops, so a result arriving after
    // that point is not delivered.
    pendingDynamicLinkData.addOnSuccessListener(linkCallback.getContext(), new OnSuccessListener<PendingDynamicLinkData>() {
          @Override
          public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
            DynamicLinks.onDynamicLinkSuccess(pendingDynamicLinkData, linkCallback, source);
          }
    }).addOnFailureListener(linkCallback.getContext(), new OnFailureListener() {
          @Override
          public void onFailure(Exception exception) {
            DynamicLinks.onDynamicLinkFailure(exception, linkCallback, source);
          }
    }).addOnCompleteListener(linkCallback.getContext(), new OnCompleteListener<PendingDynamicLinkData>() {
          @Override
          public void onComplete(Task<PendingDynamicLinkData> task) {
            DynamicLinks.onDynamicLinkComplete(task, source);
          }
    });
  }

  /**
   * These four checks match the marker anywhere in the link, not only at its start, and null
   * yields false; a link can satisfy more than one check.
   */
  public static boolean isPromoCodeLink(String link) {
    if (link == null) {
      return false;
    }
    return link.contains("promocode/?code=");
  }

  public static boolean isReserveLink(String link) {
    if (link == null) {
      return false;
    }
    return link.contains("reserve/");
  }

  public static boolean isUnlockLink(String link) {
    if (link == null) {
      return false;
    }
    return link.contains("unlock/");
  }

  public static boolean isViewLink(String link) {
    if (link == null) {
      return false;
    }
    return link.contains("view/");
  }

  private static void onDynamicLinkComplete(Task<PendingDynamicLinkData> task, Object source) {
    Log.i("dynamicLink", "getDynamicLink:onComplete");
  }

  private static void onDynamicLinkFailure(Exception exception, LinkCallback linkCallback, Object source) {
    Log.w("dynamicLink", "getDynamicLink:onFailure", exception);
    // Reporting null here means the caller still gets exactly one result even when resolution
    // fails.
    linkCallback.onLinkResult(null, source);
  }

  private static void onDynamicLinkSuccess(PendingDynamicLinkData pendingDynamicLinkData, LinkCallback linkCallback, Object source) {
    // Either the deep link is handed on or null is reported, so onLinkResult is called once per
    // success, including when Firebase finds no pending link.
    boolean linkHandled = false;
    if (pendingDynamicLinkData != null) {
      Uri deepLink = pendingDynamicLinkData.getLink();
      if (deepLink != null) {
        handleLinkUri(linkCallback, deepLink, source);
        Log.i("dynamicLink", "Dynamic link: " + deepLink + " processed");
        linkHandled = true;
      }
    }
    if (!linkHandled) {
      linkCallback.onLinkResult(null, source);
    }
  }

  // Passes on the part of the link after the scheme and host.
  private static void handleLinkUri(LinkCallback linkCallback, Uri deepLink, Object source) {
    String url = deepLink.toString();
    url = url.substring(url.indexOf("//") + 2);
    String shipmentId = url.substring(url.indexOf("/") + 1);
    linkCallback.onLinkResult(shipmentId, source);
  }
}
