/*
 * Holds the invoice payer descriptor id sent when asking for the card registration form URL.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetRegisterCreditCardFormUrlParams {

    public String InvoicePayerDescriptorId;

    public GetRegisterCreditCardFormUrlParams(String invoicePayerDescriptorId) {
        InvoicePayerDescriptorId = invoicePayerDescriptorId;
    }
}
