/*
 * An ArrayList of KnownDamage that can sum up its damages as one line of element names and pick a
 * preview photo.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class KnownDamageList extends ArrayList<KnownDamage> {
    public KnownDamageList() {

    }

    public KnownDamageList(List<KnownDamage> list) {
        super(list);
    }

    public String getDescription(Context context) {
        ArrayList<String> damageDescriptions = new ArrayList<String>();
        for (KnownDamage knownDamage : this) {
            // Uses the texts for outside field service, so all wheel damages give the same WHEEL
            // text.
            damageDescriptions.add(KnownDamage.VehicleElementTypes.getDescription(context, knownDamage.vehicle_element, false));
        }

        // Passing the texts through a HashSet removes duplicates but leaves their order
        // unspecified. For example, two wheel damages and one roof damage give two entries, in
        // either order.
        ArrayList<String> list = new ArrayList<String>(new HashSet<String>(damageDescriptions));

        // Lower-cases the joined text and then capitalizes only its first letter; an empty list
        // gives an empty string.
        String descriptions = TextUtils.join(", ", list).toLowerCase();
        if (descriptions.length() > 0) {
            descriptions = descriptions.substring(0, 1).toUpperCase() + descriptions.substring(1);
        }
        return descriptions;
    }

    public String getPhotoUrl() {
        // Returns the first photo URL of the first damage that has any photo, or null when none
        // does.
        for (KnownDamage knownDamage : this) {
            ArrayList<String> photoUrls = knownDamage.getPhotoUrls();
            if (photoUrls != null && photoUrls.size() > 0) {
                return photoUrls.get(0);
            }
        }
        return null;
    }

}
