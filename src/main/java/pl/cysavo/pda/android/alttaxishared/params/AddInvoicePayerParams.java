/*
 * Wraps one invoice payer in a public field named after its type, stored by reference.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;

public class AddInvoicePayerParams {

    public ClientInvoicePayer ClientInvoicePayer;

    public AddInvoicePayerParams(ClientInvoicePayer clientInvoicePayer) {
        ClientInvoicePayer = clientInvoicePayer;
    }
}
