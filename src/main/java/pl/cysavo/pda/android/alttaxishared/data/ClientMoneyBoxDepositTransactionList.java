/*
 * Named list of money box deposits that adds no behaviour to ArrayList.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class ClientMoneyBoxDepositTransactionList extends ArrayList<ClientMoneyBoxDepositTransaction> {
    public ClientMoneyBoxDepositTransactionList() {
        super();
    }
}
