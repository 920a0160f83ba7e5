/*
 * Serializable holder for a single instance id string, given to the constructor.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class NotificationData implements Serializable {

    public String InstanceID;

    public NotificationData(String instanceId) {
        InstanceID = instanceId;
    }

}
