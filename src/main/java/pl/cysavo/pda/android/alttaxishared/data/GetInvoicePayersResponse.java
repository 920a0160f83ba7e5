/*
 * Response wrapping a list of ClientInvoicePayer entries.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class GetInvoicePayersResponse {
    public ArrayList<ClientInvoicePayer> ClientInvoicePayers;
}
