/*
 * Money box spending entry that adds nothing to the shared transaction fields.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ClientMoneyBoxExpenditureTransaction extends ClientMoneyBoxTransaction {
    public ClientMoneyBoxExpenditureTransaction() {
        super();
    }
}
