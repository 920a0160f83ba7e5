/*
 * Serializable pair of a bonus id and a shipment id, both set once by the constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.io.Serializable;

public class UseBonusParams implements Serializable
{
    public int BonusId;
    public int ShipmentId;

    public UseBonusParams(int bonusId, int shipmentId)
    {
        this.BonusId = bonusId;
        this.ShipmentId = shipmentId;
    }
}
