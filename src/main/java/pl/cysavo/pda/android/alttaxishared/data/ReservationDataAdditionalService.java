/*
 * A reference from a reservation to one extra service's cost entry.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ReservationDataAdditionalService
{
    public long ServiceCostId;

    public ReservationDataAdditionalService(long serviceCostId)
    {
        ServiceCostId = serviceCostId;
    }
}
