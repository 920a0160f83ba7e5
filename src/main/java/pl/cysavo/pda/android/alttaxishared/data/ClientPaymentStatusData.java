/*
 * Plain holder for a client's payment status: paid and outstanding amounts, charge times, and
 * which payment options to show.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import org.joda.time.DateTime;

public class ClientPaymentStatusData {
    public long AmountPaid;
    public long AmountToPay;

    public int ObjId;
    public int ShipmentId;
    public DateTime CurrentDateTime;
    public DateTime LastChargeDateTime;
    public DateTime NextChargePossibleDateTime;

    public boolean ShowCardPayment;
    public boolean ShowLinkPayment;

}
