/*
 * Serializable invoice payer with buyer type, tax number and address, usable in searches. Its id
 * is a 64-bit hash of four fields, and its buyer type char is compared with BuyerDataTypes to
 * classify the payer.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

import app.common.search.SearchableItem;

public class ClientInvoicePayer implements Serializable, SearchableItem {
    public String InvoicePayerDescriptorId;
    public String Name;
    public String NIP;
    public char BuyerDataType;
    public String Address;
    public String Country;
    public String City;
    public String ZipCode;
    public String Street;
    public String BuildingNumber;
    public String FlatNumber;
    public int InvoiceType;

    public ClientInvoicePayer() {
    }

    /**
     * Copies only the invoice fields of the registration data; InvoicePayerDescriptorId,
     * BuyerDataType and Address keep their defaults.
     */
    public ClientInvoicePayer(RegisterData registerData) {
        Name = registerData.InvoiceName;
        NIP = registerData.InvoiceNip;
        InvoiceType = registerData.InvoiceType;
        Country = registerData.InvoiceCountry;
        City = registerData.InvoiceCity;
        ZipCode = registerData.InvoiceZipcode;
        Street = registerData.InvoiceStreet;
        BuildingNumber = registerData.InvoiceBuildingNumber;
        FlatNumber = registerData.InvoiceFlatNumber;
    }

    @Override
    public long getId() {
        // 64-bit hash over the descriptor id, buyer type, name and NIP contents.
        long h = hash64(17L, InvoicePayerDescriptorId);
        // The char BuyerDataType is mixed in as its numeric code between the descriptor id and
        // Name.
        h = h * 1099511628211L + BuyerDataType;
        h = hash64(h, Name);
        return hash64(h, NIP);
    }

    /**
     * Each string first mixes in its length and then each char by XOR and multiply. Long
     * arithmetic wraps silently on overflow. A null string adds a term of minus one instead of a
     * length, and moving chars between Name and NIP changes the lengths mixed in.
     */
    private static long hash64(long h, String s) {
        if (s == null) {
            return h * 1099511628211L - 1;
        }
        h = h * 1099511628211L + s.length();
        for (int i = 0; i < s.length(); i++) {
            h = (h ^ s.charAt(i)) * 1099511628211L;
        }
        return h;
    }

    public boolean isNoInvoice() {
        // True only for the 'W' char of WithoutInvoice.
        return BuyerDataType == BuyerDataTypes.WithoutInvoice.asChar();
    }

    public boolean isPrivate() {
        // Personal ('P') or no-invoice ('W') payers count as private; every other char does not.
        return BuyerDataType == BuyerDataTypes.Personal.asChar() || isNoInvoice();
    }

    @Override
    public boolean meetsCondition(CharSequence text) {
        // Case-insensitive match on the descriptor id, not the name; a null
        // InvoicePayerDescriptorId throws.
        return InvoicePayerDescriptorId.toUpperCase().contains(text.toString().toUpperCase());
    }

    @Override
    public String toString() {
        return Name;
    }
}
