/*
 * Fields shared by deposit and expenditure money box transactions: time, name, amount and shipment
 * id.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.Date;

public class ClientMoneyBoxTransaction {
    public Date Timestamp;
    public String Name;
    public double Amount;
    public int ShipmentId;
}
