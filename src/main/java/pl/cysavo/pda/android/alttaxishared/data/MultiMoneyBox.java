/*
 * Money box that also holds a list of sub-boxes. The copying constructor hands the source box and
 * MoneyBox.class to ObjectCopyHelper.copyFields and keeps the given list by reference. The balance
 * query sums the sub-boxes that a company may use.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.tools.ObjectCopyHelper;

public class MultiMoneyBox extends MoneyBox {

    /**
     * A sub-box with company id 0 is shared, so it counts toward every company.
     */
    private static final int MultiCompanyMoneyboxDefaultObjCompanyId = 0;

    public MultiMoneyBox() {
    }

    public double getBalanceAllowedForCompany(int objCompanyId) {

        if (MoneyBoxes == null)
            return 0.0;

        double sum = 0.0;
        // Example: sub-boxes with company ids 0, 5 and 7 and balances 10, 20 and 30 give 30 for
        // company 5.
        for (MoneyBox moneyBox : MoneyBoxes) {
            if (moneyBox.ObjCompanyId == MultiCompanyMoneyboxDefaultObjCompanyId || moneyBox.ObjCompanyId == objCompanyId) {
                sum += moneyBox.Balance;
            }     
        }

        return sum;
    }

    public MultiMoneyBox(MoneyBox moneyBox, ArrayList<MoneyBox> moneyBoxes) {

        ObjectCopyHelper.copyFields(moneyBox, this, MoneyBox.class);

        MoneyBoxes = moneyBoxes;
    }

    public ArrayList<MoneyBox> MoneyBoxes;

}
