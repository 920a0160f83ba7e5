// Stand-in for Firebase Dynamic Links (FirebaseDynamicLinks): without Google's link service, a link is resolved
// on the device - a long dynamic link's "link" parameter is its deep link, any other link is its own deep link;
// for an intent the link is the intent's data Uri (none gives null data, as for an intent without a link).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        return Tasks.forResult(resolve(dynamicLink));
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(intent != null ? resolve(intent.getData()) : null);
    }

    private static PendingDynamicLinkData resolve(Uri uri) {
        if (uri == null) return null;
        String deepLink = uri.isHierarchical() ? uri.getQueryParameter("link") : null;
        return new PendingDynamicLinkData(deepLink != null ? Uri.parse(deepLink) : uri);
    }
}
