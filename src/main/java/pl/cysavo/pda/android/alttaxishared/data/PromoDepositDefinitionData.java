/*
 * Serializable definition of a deposit promotion: the deposit amount and what the money box
 * receives, split into cash and non-cash parts, along with validity extensions, timestamps and an
 * int status.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Definicja promocji wpłaty
 */
public class PromoDepositDefinitionData implements Serializable {

    public enum Statuses {

            NotActive(0),
            Active(1);

        private int value;

        Statuses(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    public long PromoDepositDefId;
    public int CompanyId;
    public int ObjCompanyId;
    public String ObjCompanyBrandName;
    public double DepositAmount;
    public double MoneyBoxAmount;
    public double MoneyBoxCashAmount;
    public double MoneyBoxNonCashAmount;
    public int MoneyBoxCashValidityExtens;
    public int MoneyBoxNonCashValidityExtens;
    public DateTime PromoExpirationTimestamp;
    public DateTime PromoActivationTimestamp;
    public DateTime InsertTime;
    /**
     * Holds a Statuses value as an int; IsActive is true only for 1, so any other number counts as
     * inactive.
     */
    public int Status;

    public boolean IsActive() {

        return Status == Statuses.Active.getValue();
    }

    @Override
    public String toString() {
        // Example: brand X with deposit 100.0 and box amount 120.0 prints as X, 100.0 -> 120.0.
        return ObjCompanyBrandName + ", " + DepositAmount +" -> "+MoneyBoxAmount;
    }

}
