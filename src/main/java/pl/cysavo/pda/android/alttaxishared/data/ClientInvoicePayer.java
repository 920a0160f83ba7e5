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
     * Copies invoice fields from registration data. InvoicePayerDescriptorId and BuyerDataType
     * stay unset.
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
        // Sum of lengths plus the char code, so different payers can share an id, e.g. "AB", 'P',
        // Name "X", no NIP gives 2+80+1 = 83. InvoicePayerDescriptorId must not be null.
        return InvoicePayerDescriptorId.length() + BuyerDataType + (Name != null ? Name.length() : 0)
                + (NIP != null ? NIP.length() : 0);
    }

    public boolean isNoInvoice() {
        return BuyerDataType == BuyerDataTypes.WithoutInvoice.asChar();
    }

    /**
     * A payer without invoice also counts as private.
     */
    public boolean isPrivate() {
        return BuyerDataType == BuyerDataTypes.Personal.asChar() || isNoInvoice();
    }

    @Override
    public boolean meetsCondition(CharSequence text) {
        // Case-insensitive match on the descriptor id only.
        return InvoicePayerDescriptorId.toUpperCase().contains(text.toString().toUpperCase());
    }

    @Override
    public String toString() {
        return Name;
    }
}
