/*
 * Serializable registration form data: personal details, password, driving-licence photos and
 * details, identity data, terms version, invoice details and company address.
 * clearAllSensitiveData resets most of these fields.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.Date;

public class RegisterData implements Serializable {

    /**
     * These int values are what InvoiceType stores; the default 0 is SingleInvoice.
     */
    public enum InvoiceTypes {

        SingleInvoice(0),
        OneInvoiceAtMonthEnd(1);

        private int value;

        InvoiceTypes(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    public String Name;
    public String Email;
    public String Surname;
    public String Phone;
    public String Password;

    public String DrivingLicencePhotoPath1;
    public String DrivingLicencePhotoPath2;

    public String DrivingLicensePhoto;
    public boolean IsDrivingLicensePhoto;

    public String DrivingLicensePhoto2;
    public boolean IsDrivingLicensePhoto2;

    public String DrivingLicenseNumber;
    /**
     * These use java.util.Date, unlike the Joda DateTime fields elsewhere in this package.
     */
    public Date DrivingLicenseIssueDate;
    public Date DrivingLicenseExpirationDate;
    public String PESEL;

    public String IdentityCardNumber;
    public String Nationality;

    public String AndroidSmsVerificationHash;
    public int AcceptedTermsOfUseVersion;

    public boolean InvoiceRequired;
    public int InvoiceType; // <see cref="InvoiceTypes"/>
    public String InvoiceName;
    public String InvoiceNip;
    public String InvoiceStreet;
    public String InvoiceBuildingNumber;
    public String InvoiceFlatNumber;
    public String InvoiceCity;
    public String InvoiceZipcode;
    public String InvoiceCountry;

    public String CompanyName;
    public String Street;
    public String BuildingNumber;
    public String FlatNumber;
    public String City;
    public String Zipcode;
    public String Country;

    /**
     * Sets every field to null, false or 0 except DrivingLicencePhotoPath1,
     * DrivingLicencePhotoPath2, IdentityCardNumber, Nationality, AndroidSmsVerificationHash,
     * AcceptedTermsOfUseVersion and CompanyName, which keep their values.
     */
    public void clearAllSensitiveData() {

        Name = null;
        Email = null;
        Surname = null;
        Phone = null;
        Password = null;
        DrivingLicensePhoto = null;
        IsDrivingLicensePhoto = false;
        DrivingLicensePhoto2 = null;
        IsDrivingLicensePhoto2 = false;
        DrivingLicenseNumber = null;
        DrivingLicenseIssueDate = null;
        DrivingLicenseExpirationDate = null;
        PESEL = null;

        InvoiceRequired = false;
        InvoiceName = null;
        InvoiceStreet = null;
        InvoiceBuildingNumber = null;
        InvoiceFlatNumber = null;
        InvoiceCity = null;
        InvoiceZipcode = null;
        InvoiceCountry = null;
        InvoiceNip = null;
        // Resetting to 0 selects SingleInvoice, the same value a new object starts with.
        InvoiceType = 0;

        Street = null;
        BuildingNumber = null;
        FlatNumber = null;
        City = null;
        Zipcode = null;
        Country = null;
    }
}
