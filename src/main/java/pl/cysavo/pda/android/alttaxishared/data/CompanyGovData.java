package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * A company as the government register (/gov/findByNip/) returns it. Locale is the flat number.
 */
public class CompanyGovData implements Serializable, Comparable<CompanyGovData> {
    public String Nip;
    public String Name;
    public String Street;
    public String StreetNumber;
    public String Locale;
    public String City;
    public String ZipCode;

    public CompanyGovData() {
    }

    /**
     * Companies are ordered by name, ignoring case; a missing name comes first.
     */
    @Override
    public int compareTo(CompanyGovData other) {
        String name = Name != null ? Name : "";
        String otherName = other.Name != null ? other.Name : "";
        return name.compareToIgnoreCase(otherName);
    }
}
