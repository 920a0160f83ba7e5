package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania punktów postojowych
 */
public class GetDynamicParkingDataParams {
    /**
     * Stays 0 unless assigned, since there is no constructor.
     */
    public long ChangeId;
}
