/*
 * Adds effective start and stop times to ClientDynamicFare and makes it serializable.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.Date;

public class ClientShipmentDynamicFare extends ClientDynamicFare implements Serializable {
    public Date EffecitveStartTime;
    public Date EffecitveStopTime;
}
