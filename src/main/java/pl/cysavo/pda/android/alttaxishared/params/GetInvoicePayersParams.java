package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania pobrania listy płatników dla płatności
 */
public class GetInvoicePayersParams {
    /**
     * Both ids are nullable and passed through unchanged.
     */
    public Integer ObjId;
    public Integer PaymentId;

    public GetInvoicePayersParams(Integer objId, Integer paymentId) {
        ObjId = objId;
        PaymentId = paymentId;
    }
}
