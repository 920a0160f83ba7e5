/*
 * Holds fare kind, object id and culture for fetching additional services; the boxed Integer
 * fields may be null.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania pobrania usług dodatkowych
 */
public class GetClientShipmentAdditionalServicesParams {
    public Integer FareKind;
    public Integer ObjId;
    public String Culture;

    public GetClientShipmentAdditionalServicesParams(Integer fareKind, Integer objId, String culture){
        FareKind = fareKind;
        ObjId = objId;
        Culture = culture;
    }
}
