/*
 * Buyer kinds, each tied to the single char stored in ClientInvoicePayer.BuyerDataType and
 * compared through asChar.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public enum BuyerDataTypes {
    Personal('P'),
    Company('C'),
    Enterprise('E'),
    WithoutInvoice('W'),
    Corporate('R'),
    NotApplicable('N'),
    Unknown('U'),
    Default('D');

    private final char asChar;

    BuyerDataTypes(char asChar) {
        this.asChar = asChar;
    }

    public char asChar() {
        return asChar;
    }
}
