/*
 * Drives the invoice-details step of the registration form, with eight text fields and a month-end
 * invoice checkbox. Edits to the fields and the checkbox call notifyContainer unless
 * updatingFromData is set; setData raises that flag while it copies RegisterData into the views.
 * When the NIP field holds a well-formed NIP, ApiService looks up government company records. A
 * single record fills the address at once, and several open a CompanyPickerDialog. onDataReady
 * copies the fields back into RegisterData, isOptional compares them with the stored data, and
 * isCardFormEnabled marks missing required fields.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovDataList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.fragments.CompanyPickerDialog;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.ApiService;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;

public class RegistrationInvoiceView extends RegisterFormView
implements android.text.TextWatcher, android.widget.CompoundButton.OnCheckedChangeListener {
	private TextInputLayout nameLayout;
	private TextInputLayout streetLayout;
	private TextInputLayout buildingNumberLayout;
	private TextInputLayout flatNumberLayout;
	private TextInputLayout cityLayout;
	private TextInputLayout zipcodeLayout;
	private TextInputLayout countryLayout;
	private TextInputLayout nipLayout;
	private android.widget.CheckBox oneInvoicePerMonthCheckBox;
	private android.widget.TextView monthEndHintView;

	/**
	 * Raised by setData while it writes the fields itself, so the watchers and the checkbox
	 * listener do not treat those writes as user edits.
	 */
	private boolean updatingFromData = false;

	public RegistrationInvoiceView(Context context) {

		super(context);
	}

	public RegistrationInvoiceView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shared watcher for every field except NIP; each keystroke reports a change to the
		// container.
		if (!updatingFromData) {
			notifyContainer();
		}
	}

	@Override
	protected void bindViews(View view) {

		nameLayout = view.findViewById(R.id.invoice_name);
		nameLayout.getEditText().addTextChangedListener(this);

		streetLayout = view.findViewById(R.id.invoice_street);
		streetLayout.getEditText().addTextChangedListener(this);

		buildingNumberLayout = view.findViewById(R.id.invoice_building_number);
		buildingNumberLayout.getEditText().addTextChangedListener(this);

		flatNumberLayout = view.findViewById(R.id.invoice_flat_number);
		flatNumberLayout.getEditText().addTextChangedListener(this);

		cityLayout = view.findViewById(R.id.invoice_city);
		cityLayout.getEditText().addTextChangedListener(this);

		zipcodeLayout = view.findViewById(R.id.invoice_zipcode);
		zipcodeLayout.getEditText().addTextChangedListener(this);

		countryLayout = view.findViewById(R.id.invoice_country);
		countryLayout.getEditText().addTextChangedListener(this);

		nipLayout = view.findViewById(R.id.invoice_nip);
		// NIP has its own watcher, which starts a company lookup instead of calling
		// notifyContainer; fillFromCompany notifies once it has filled the fields.
		nipLayout.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				if (updatingFromData) {
					return;
				}

				// A complete NIP lets the company data be looked up and filled in
				if (isValidNip(editable.toString())) {
					// The spinner started here is closed in onFinished, which runs on both success
					// and error.
					container.showLoading(null);
					ApiService.getCompanyGovData(registerData.CompanyName, editable.toString(), new RequestCallback<CompanyGovDataList>() {

						@Override
						public void onError(int errorCode) {
							// No toast is shown once the hosting Activity is finishing.
							if (!((Activity) getContext()).isFinishing()) {
								Toast.makeText(getContext(), getContext().getString(R.string.company_data_error), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFinished() {
							container.hideLoading(null);
						}

						@Override
						public void onSuccess(CompanyGovDataList result) {
							if (container.isFinishing()) {
								return;
							}

							if (result != null && result.size() > 0) {
								// Sorting uses CompanyGovData's own ordering, so the picker lists
								// the companies in that order.
								Collections.sort(result);
								// A single match fills the fields without asking; two or more make
								// the user choose.
								if (result.size() == 1) {
									fillFromCompany(result.get(0));
								} else {
									CompanyPickerDialog fragment = new CompanyPickerDialog();
									fragment.setCompanies(result);
									fragment.setListener(new CompanyPickerDialog.OnCompanySelectedListener() {
										@Override
										public void onCompanySelected(CompanyGovData company) {
											fillFromCompany(company);
										}
									});

									// The company chosen in the dialog goes through the same
									// fillFromCompany path as a single match.
									fragment.show(container.getSupportFragmentManager(), "SelectCompanyFragment");
								}
							} else {
								if (getContext() != null) {
									Toast.makeText(getContext(), R.string.company_not_found, Toast.LENGTH_LONG).show();
								}
							}
						}

					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		// These two are looked up on this view rather than on the inflated view that was passed
		// in.
		oneInvoicePerMonthCheckBox = findViewById(R.id.invoice_one_at_month_end);
		oneInvoicePerMonthCheckBox.setOnCheckedChangeListener(this);

		monthEndHintView = findViewById(R.id.invoice_one_at_month_end_hint);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public boolean isClearable() {

		return false;
	}

	@Override
	public void onDataReady(RegisterData data) {

		// Copies the raw text as it stands, so an untouched field is stored as an empty string,
		// not null.
		data.InvoiceName = nameLayout.getEditText().getText().toString();
		data.InvoiceStreet = streetLayout.getEditText().getText().toString();
		data.InvoiceBuildingNumber = buildingNumberLayout.getEditText().getText().toString();
		data.InvoiceFlatNumber = flatNumberLayout.getEditText().getText().toString();
		data.InvoiceCity = cityLayout.getEditText().getText().toString();
		data.InvoiceZipcode = zipcodeLayout.getEditText().getText().toString();
		data.InvoiceCountry = countryLayout.getEditText().getText().toString();
		data.InvoiceNip = nipLayout.getEditText().getText().toString();
		// Checked means one invoice at month end; unchecked means a single invoice per order.
		data.InvoiceType = (oneInvoicePerMonthCheckBox.isChecked() ? RegisterData.InvoiceTypes.OneInvoiceAtMonthEnd
			: RegisterData.InvoiceTypes.SingleInvoice)
			.getValue();
	}

	@Override
	public boolean isOptional() {
		// Without stored data there is nothing to compare, so the form counts as unchanged.
		if (registerData == null) {
			return false;
		}

		// The first field that differs from the stored value ends the check with true.
		if (isFieldChanged(nameLayout, registerData.InvoiceName)) {
			return true;
		}

		if (isFieldChanged(streetLayout, registerData.InvoiceStreet)) {
			return true;
		}

		if (isFieldChanged(buildingNumberLayout, registerData.InvoiceBuildingNumber)) {
			return true;
		}

		if (isFieldChanged(flatNumberLayout, registerData.InvoiceFlatNumber)) {
			return true;
		}

		if (isFieldChanged(cityLayout, registerData.InvoiceCity)) {
			return true;
		}

		if (isFieldChanged(zipcodeLayout, registerData.InvoiceZipcode)) {
			return true;
		}

		if (isFieldChanged(countryLayout, registerData.InvoiceCountry)) {
			return true;
		}

		if (isFieldChanged(nipLayout, registerData.InvoiceNip)) {
			return true;
		}


		// Example: the stored InvoiceType is the SingleInvoice value and the box is now checked,
		// so the values differ and the result is true.
		if (registerData.InvoiceType != (oneInvoicePerMonthCheckBox.isChecked() ? RegisterData.InvoiceTypes.OneInvoiceAtMonthEnd
			: RegisterData.InvoiceTypes.SingleInvoice)
			.getValue()) {
			return true;
		}

		return false;
	}

	@Override
	public long getDataChangeMask() {

		// Identifies the invoice part of the user data as the part this view changes.
		return SelneRiaUserData.DataType.Invoice.getValue();
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.view_registration_invoice;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void setData(RegisterData data, Object otherData) {

		super.setData(data, otherData);

		if (data != null) {
			// setText fires afterTextChanged. Without the flag, each field would notify the
			// container and the NIP write would start a company lookup.
			updatingFromData = true;

			nameLayout.getEditText().setText(data.InvoiceName);
			streetLayout.getEditText().setText(data.InvoiceStreet);
			buildingNumberLayout.getEditText().setText(data.InvoiceBuildingNumber);
			flatNumberLayout.getEditText().setText(data.InvoiceFlatNumber);
			cityLayout.getEditText().setText(data.InvoiceCity);
			zipcodeLayout.getEditText().setText(data.InvoiceZipcode);
			// A null or empty stored country leaves whatever the country field already holds.
			if (data.InvoiceCountry != null && !data.InvoiceCountry.isEmpty()) {
				countryLayout.getEditText().setText(data.InvoiceCountry);
			}
			nipLayout.getEditText().setText(data.InvoiceNip);
			// Checking the box here also runs onCheckedChanged, which disables the NIP field; the
			// flag only suppresses the notification.
			oneInvoicePerMonthCheckBox.setChecked(data.InvoiceType == RegisterData.InvoiceTypes.OneInvoiceAtMonthEnd.getValue());
			// The month-end option appears only for SelneRiaUserData that reports month-end
			// invoices as supported; other data hides it.
			oneInvoicePerMonthCheckBox.setVisibility(data instanceof SelneRiaUserData && ((SelneRiaUserData) data).IsOneInvoiceAtMonthEndSupported
				? View.VISIBLE
				: View.GONE);
			// The hint shows only when the checkbox is both visible and checked.
			monthEndHintView.setVisibility(oneInvoicePerMonthCheckBox.getVisibility() == View.VISIBLE && oneInvoicePerMonthCheckBox.isChecked()
				? View.VISIBLE
				: View.GONE
			);

			updatingFromData = false;
		}
	}

	@Override
	protected void setIsUpdateModeInner(boolean isUpdateMode) {
	}

	@Override
	public boolean isCardFormEnabled() {

		// Every field is checked even after one fails, so all errors appear at once. Street,
		// building and flat numbers are never required.
		boolean isValid = true;

		if (nameLayout.getEditText().getText().toString().length() == 0) {
			isValid = false;
			nameLayout.setError(getResources().getString(R.string.field_required));
		} else {
			nameLayout.setError(null);
		}

		if (cityLayout.getEditText().getText().toString().length() == 0) {
			isValid = false;
			cityLayout.setError(getResources().getString(R.string.field_required));
		} else {
			cityLayout.setError(null);
		}

		if (zipcodeLayout.getEditText().getText().toString().length() == 0) {
			isValid = false;
			zipcodeLayout.setError(getResources().getString(R.string.field_required));
		} else {
			zipcodeLayout.setError(null);
		}

		if (countryLayout.getEditText().getText().toString().length() == 0) {
			isValid = false;
			countryLayout.setError(getResources().getString(R.string.field_required));
		} else {
			countryLayout.setError(null);
		}

		if (!isValidNip(nipLayout.getEditText().getText().toString())) {
			isValid = false;
			nipLayout.setError(getResources().getString(R.string.invalid_nip));
		} else {
			nipLayout.setError(null);
		}

		return isValid;
	}

	/**
	 * Writes six fields; the company's Locale goes into the flat number field, and country and NIP
	 * stay as they are. The flag is false here, so each setText already notifies through
	 * afterTextChanged before the final call.
	 */
	private void fillFromCompany(CompanyGovData company) {
		nameLayout.getEditText().setText(company.Name);
		streetLayout.getEditText().setText(company.Street);
		buildingNumberLayout.getEditText().setText(company.StreetNumber);
		flatNumberLayout.getEditText().setText(company.Locale);
		cityLayout.getEditText().setText(company.City);
		zipcodeLayout.getEditText().setText(company.ZipCode);

		notifyContainer();
	}

	// A NIP has exactly 10 digits; spaces and dashes are allowed as separators
	private boolean isValidNip(String nip) {
		// Examples: "123-456-78-90" has 10 digits and skips the dashes, so it is valid.
		// "123456789" has only 9 digits, so it fails. "12a" fails at 'a'. An empty string has 0
		// digits and also fails.
		char[] characters = nip.toCharArray();

		int digits = 0;
		for (char nipChar : characters) {
			if (Character.isDigit(nipChar)) {
				digits++;
			} else if (nipChar != ' ' && nipChar != '-') {
				return false;
			}
		}

		return digits == 10;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Choosing month-end invoicing disables editing of the NIP field.
		nipLayout.setEnabled(!isChecked);

		monthEndHintView.setVisibility(isChecked && oneInvoicePerMonthCheckBox.getVisibility() == View.VISIBLE
			? View.VISIBLE
			: View.GONE);

		// Checkbox changes made by setData are not reported as user edits.
		if (!updatingFromData) {
			notifyContainer();
		}
	}

}
