/*
 * Result of a deposit request, which adds a status, a redirect URL and money box deposit details
 * to PaymentMethodParams.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.Date;

import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;

public class MakeDepositResponse extends PaymentMethodParams implements Serializable {

    public int Status;
    public String RedirectUrl;
    public double MoneyBoxDepositAmount;
    public Date MoneyBoxDepositValidityTimestamp;
    public Integer MoneyBoxDepositValidityExtension;
    public int MoneyBoxObjCompanyId;
    public String MoneyBoxObjCompanyBrandName;

    public boolean isForAllServices() {
        // A company id of 0 or below means the deposit is not tied to one company.
        return this.MoneyBoxObjCompanyId <= 0;
    }


    public boolean isSucceeded() {
        // Only status 2 (CompletedSuccessfully) counts as success; Unknown, Pending and Error all
        // return false.
        return Status == Statuses.CompletedSuccessfully.getValue();
    }

    public enum Statuses {
        Unknown(0),
        Pending(1),
        CompletedSuccessfully(2),
        Error(3);

        private int value;

        Statuses(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
