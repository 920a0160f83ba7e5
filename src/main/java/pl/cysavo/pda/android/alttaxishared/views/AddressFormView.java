/*
 * Address step of a registration form, with six text inputs: street, building number, flat number,
 * city, postal code and country. Each input reports every edit to the containing form through
 * notifyContainer. setData fills the inputs from stored register data, and onDataReady copies the
 * current text back into a RegisterData. isCardFormEnabled checks the required inputs and marks
 * each failing one with an error. bindViews must run before any other method here, because each of
 * them reads the TextInputLayout fields it assigns.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import app.util.PostalCodeValidator;
import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;

public class AddressFormView extends RegisterFormView implements TextWatcher {
    private TextInputLayout street;
    private TextInputLayout buildingNumber;
    private TextInputLayout flatNumber;
    private TextInputLayout city;
    private TextInputLayout zipCode;
    private TextInputLayout country;

    public AddressFormView(Context context) {
        super(context);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit of any of the six inputs, including text set by setData, so
        // the container is told once per changed field.
        notifyContainer();
    }

    @Override
    protected void bindViews(View layout) {
        street = layout.findViewById(R.id.street);
        // getEditText is dereferenced with no check, so each of these layouts must wrap an
        // EditText in the layout resource.
        street.getEditText().addTextChangedListener(this);
        buildingNumber = layout.findViewById(R.id.buildingNumber);
        buildingNumber.getEditText().addTextChangedListener(this);
        flatNumber = layout.findViewById(R.id.flatNumber);
        flatNumber.getEditText().addTextChangedListener(this);
        city = layout.findViewById(R.id.city);
        city.getEditText().addTextChangedListener(this);
        zipCode = layout.findViewById(R.id.zipCode);
        zipCode.getEditText().addTextChangedListener(this);
        country = layout.findViewById(R.id.country);
        country.getEditText().addTextChangedListener(this);
    }

    @Override
    public void onDataReady(RegisterData userData) {
        // Copies the raw text without trimming, so an empty input becomes an empty string, never
        // null.
        userData.Street = street.getEditText().getText().toString();
        userData.BuildingNumber = buildingNumber.getEditText().getText().toString();
        userData.FlatNumber = flatNumber.getEditText().getText().toString();
        userData.City = city.getEditText().getText().toString();
        userData.Zipcode = zipCode.getEditText().getText().toString();
        userData.Country = country.getEditText().getText().toString();
    }

    @Override
    public boolean isOptional() {
        // Without stored data there is nothing to compare against, so the form is reported as not
        // optional.
        if (registerData == null) {
            return false;
        }
        // Returns true as soon as any field with a stored value differs from its current input,
        // and fields whose stored value is null are skipped. For example, stored Street "A" with
        // input "B" gives true, while a stored Street of null is ignored whatever the input holds.
        if (registerData.Street != null && !street.getEditText().getText().toString().equals(registerData.Street)) {
            return true;
        }
        if (registerData.BuildingNumber != null && !buildingNumber.getEditText().getText().toString().equals(registerData.BuildingNumber)) {
            return true;
        }
        if (registerData.FlatNumber != null && !flatNumber.getEditText().getText().toString().equals(registerData.FlatNumber)) {
            return true;
        }
        if (registerData.City != null && !city.getEditText().getText().toString().equals(registerData.City)) {
            return true;
        }
        if (registerData.Zipcode != null && !zipCode.getEditText().getText().toString().equals(registerData.Zipcode)) {
            return true;
        }
        if (registerData.Country != null && !country.getEditText().getText().toString().equals(registerData.Country)) {
            return true;
        }
        return false;
    }

    @Override
    public long getDataChangeMask() {
        // Tags changes from this form with the address data type.
        return SelneRiaUserData.DataType.Address.getValue();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.viewAddressForm;
    }

    @Override
    public void setData(RegisterData registerData, Object cookie) {
        super.setData(registerData, cookie);
        // Setting text fires afterTextChanged for each input, so the container is notified while
        // the form is being filled.
        if (registerData != null) {
            street.getEditText().setText(registerData.Street);
            buildingNumber.getEditText().setText(registerData.BuildingNumber);
            flatNumber.getEditText().setText(registerData.FlatNumber);
            city.getEditText().setText(registerData.City);
            zipCode.getEditText().setText(registerData.Zipcode);
            // A null or empty stored country leaves whatever the country input already holds.
            if(registerData.Country != null && !registerData.Country.isEmpty())
                country.getEditText().setText(registerData.Country);
        }
    }

    @Override
    protected void setIsUpdateModeInner(boolean value) {
    }

    @Override
    public boolean isCardFormEnabled() {
        // There is no early return, so every required input is checked and all errors show at
        // once; the flat number is never required.
        boolean res = true;
        if (street.getEditText().getText().toString().length() == 0) {
            street.setError(getResources().getString(R.string.fieldRequired));
            res = false;
        } else {
            street.setError(null);
        }
        if (buildingNumber.getEditText().getText().toString().length() == 0) {
            buildingNumber.setError(getResources().getString(R.string.fieldRequired));
            res = false;
        } else {
            buildingNumber.setError(null);
        }
        if (city.getEditText().getText().toString().length() == 0) {
            city.setError(getResources().getString(R.string.fieldRequired));
            res = false;
        } else {
            city.setError(null);
        }
        String zip = zipCode.getEditText().getText().toString();
        if (zip.length() == 0) {
            zipCode.setError(getResources().getString(R.string.fieldRequired));
            res = false;
        } else {
            // The postal code format is enforced for only one country name, compared after
            // trimming and ignoring case, so " polska " matches. Any other country clears the
            // postal code error once the code is non-empty.
            String countryName = country.getEditText().getText().toString().trim();

            if (countryName.toUpperCase().equals("Polska".toUpperCase())) {
                if (!PostalCodeValidator.isValidPostalCode(zip)) {
                    zipCode.setError(getResources().getString(R.string.invalidZipCode));
                    res = false;
                } else {
                    zipCode.setError(null);
                }
            } else {
                zipCode.setError(null);
            }
        }

        // This emptiness check uses the untrimmed text, unlike the country comparison above.
        if (country.getEditText().getText().toString().length() == 0) {
            country.setError(getResources().getString(R.string.fieldRequired));
            res = false;
        } else {
            country.setError(null);
        }

        return res;
    }

    @Override
    public boolean isClearable() {
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
