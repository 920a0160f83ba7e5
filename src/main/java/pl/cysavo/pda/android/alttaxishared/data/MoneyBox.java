/*
 * Serializable plain record of a money box: ids, total, cash and non-cash balances, the amounts
 * and timestamp of earliest validity, a pending deposit, and the owning user and company ids.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class MoneyBox implements Serializable {

    public long MoneyBoxId;
    public long LastTransactionId;
    public double Balance;
    public double CashBalance;
    public double NonCashBalance;
    public double EarliestValidityAmount;
    public double EarliestValidityCashAmount;
    public double EarliestValidityNonCashAmount;
    public DateTime EarliestValidityTimestamp;
    public double PendingDepositAmount;
    /**
     * Boxed Long, so unlike the other ids this one can be null.
     */
    public Long MinDepositTransactionId;

    public int UserId;
    public int ObjCompanyId;

}
