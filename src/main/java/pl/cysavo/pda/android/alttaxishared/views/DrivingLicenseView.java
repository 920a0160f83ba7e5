/*
 * Collects a driver's licence number, issue and expiration dates, PESEL, identity card number,
 * nationality and two licence photos as one section of a registration form. bindViews wires the
 * views. Date fields open a DatePickerDialog and store dd.MM.yyyy text, and every text change
 * calls notifyContainer. A photo button checks camera permission, then starts a capture under
 * request code 401 or 402 that stores a pending path. onPhotoTaken runs PhotoLoadTask, which
 * decodes the file, encrypts it and only then confirms the path. setData fills empty fields from
 * RegisterData and shows decrypted photos, onDataReady writes the fields back while OR-ing change
 * bits, and bind and loadData carry the four photo paths through a Bundle.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.util.ImageUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.shared.activities.ProgressActivity;
import pl.garbevio.m.comboclientmobile.tools.AesCrypto;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;

public class DrivingLicenseView extends RegisterFormView implements TextWatcher {

	/**
	 * SelneRiaUserData.DataType bits are OR-ed in here by onDataReady and returned by
	 * getDataChangeMask.
	 */
	private long dataChangeMask = 0;

	// fields
    private ViewGroup photoContainer;
	/**
	 * Each button starts the capture for its own photo; its label switches between take_photo and
	 * change_photo depending on whether a photo is shown or edit mode is on.
	 */
	private Button firstPhotoButton;
	private Button secondPhotoButton;
	private ImageView firstPhotoView;
	private ImageView secondPhotoView;
	/**
	 * These fields are filled only from a DatePickerDialog, because their touch listeners consume
	 * every event.
	 */
	private EditText issueDateField;
	private EditText expirationDateField;
	private TextInputLayout licenseNumberLayout;
	private TextInputLayout issueDateLayout;
	private TextInputLayout peselLayout;
    private TextInputLayout identityCardLayout;
    private TextInputLayout nationalityLayout;

	// members
	private String firstPhotoPath;
	/**
	 * A pending path is set when a capture starts. It is copied into the confirmed path only after
	 * PhotoLoadTask decodes a bitmap from it, so a null confirmed path means there is no usable
	 * photo.
	 */
	private String pendingFirstPhotoPath;
    private String secondPhotoPath;
    private String pendingSecondPhotoPath;
    /**
     * Must be set through setParentActivity before a photo button is tapped. Permission requests,
     * camera capture and the progress indicator all go through it.
     */
    private ProgressActivity parentActivity;
    /**
     * When false, onDataReady sends a placeholder image for each missing photo outside edit mode,
     * and isCardFormEnabled skips the photo checks.
     */
    private boolean photoVisible = true;
	/**
	 * Records which button asked for camera permission, so onPermissionResult can resume the
	 * matching capture.
	 */
	private boolean takeFirstPhoto = true;
	/**
	 * In edit mode the photos are required only once a new one has been taken, and no placeholders
	 * are sent.
	 */
	private boolean editMode = false;
    /**
     * When false, onDataReady leaves data.PESEL as it is and does not set the PESEL change bit.
     */
    private boolean peselEnabled = true;

	// helpers
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	public DrivingLicenseView(Context context) {
		super(context);
	}

	/**
	 * Returns null instead of throwing when the text does not match dd.MM.yyyy, for example an
	 * empty field. Callers treat null as no date or as a failed check.
	 */
	private Date parseDate(String dateString) {
		Date date = null;
		try {
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * The path that ImageUtils returns for the capture is kept as pending. Request code 401 is
	 * used for the first photo and 402 for the second, and onPhotoTaken matches these same codes.
	 */
	private void capturePhoto(boolean takeFirst) {
		if(takeFirst) {
		    pendingFirstPhotoPath = ImageUtils.startCameraCapture(parentActivity, 
					401, SelneRiaApplication.getInstance().getTitleText(), "dlpfn1.dat");
		}
		else {
	        pendingSecondPhotoPath = ImageUtils.startCameraCapture(parentActivity, 
    	                402, SelneRiaApplication.getInstance().getTitleText(), "dlpfn2.dat");
		}
	}
	
	/**
	 * A null date maps to the empty string, so an empty field compares equal to a missing stored
	 * date in isOptional.
	 */
	private String formatDate(Date date) {
		if(date == null) {
			return "";
		}

		return dateFormat.format(date);
	}

	/**
	 * A null bitmap leaves the view and the button label unchanged, so a failed decode shows
	 * nothing new.
	 */
	private void showPhoto(ImageView imageView, Bitmap bitmap, boolean takeFirst) {
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
			
			if(takeFirst) {
				   firstPhotoButton.setText(R.string.change_photo);
			}
			else {
				   secondPhotoButton.setText(R.string.change_photo);
			}
		}
	}

	/**
	 * Forgets both the confirmed and the pending paths; the views keep their bitmaps until
	 * resetPhotoViews is called.
	 */
	public void clearPhotoPaths() {
        firstPhotoPath = pendingFirstPhotoPath = secondPhotoPath = pendingSecondPhotoPath = null;
	}

	public void resetPhotoViews() {
		firstPhotoView.setImageBitmap(null);
		firstPhotoButton.setText(R.string.take_photo);
		secondPhotoView.setImageBitmap(null);
		secondPhotoButton.setText(R.string.take_photo);
	}

    /**
     * The host passes on the activity result. A cancelled capture or any other request code is
     * ignored, and the pending path stays as it was.
     */
    public void onPhotoTaken(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
        	// 401 and 402 are the request codes of the first and second photo capture
        	if (requestCode == 401 || requestCode == 402) {
        		// requestCode == 401 selects the first photo, so the task decodes
        		// pendingFirstPhotoPath; 402 selects the second.
        		new PhotoLoadTask(getContext(), requestCode == 401).execute();
        	}
        }
    }

	/**
	 * Only a result for request 1001 whose first permission is CAMERA and is granted resumes the
	 * capture; a denial does nothing.
	 */
	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1001 && permissions.length > 0) {
	          if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        		capturePhoto(takeFirstPhoto);
	          }
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Edits to the licence number, both dates, PESEL, identity card or nationality each let
		// the container recheck the form.
		notifyContainer();
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
	}

	/**
	 * Finds the views in the inflated layout and attaches the listeners. The identity card and
	 * nationality fields are visible only when the application requires identity data.
	 */
	@Override
	protected void bindViews(View rootView) {
        photoContainer = (ViewGroup) rootView.findViewById(R.id.driving_license_photo_container);
		firstPhotoButton = (Button) rootView.findViewById(R.id.driving_license_photo_button_1);
		firstPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		            // Without camera permission a click only requests it. The capture then starts
		            // from onPermissionResult once the permission is granted.
		            if (ContextCompat.checkSelfPermission(DrivingLicenseView.this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
		          	    takeFirstPhoto = true;
		        	    ActivityCompat.requestPermissions(parentActivity,
		        			new String[]{android.Manifest.permission.CAMERA},
		        			1001);
		        	    return;
		            }

		            capturePhoto(true);
			}
		});

		secondPhotoButton = (Button) rootView.findViewById(R.id.driving_license_photo_button_2);
		secondPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		            if (ContextCompat.checkSelfPermission(DrivingLicenseView.this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
		          	    takeFirstPhoto = false;
		        	    ActivityCompat.requestPermissions(parentActivity,
		        			new String[]{android.Manifest.permission.CAMERA},
		        			1001);
		        	    return;
		            }

		            capturePhoto(false);
			}
		});

		issueDateField = (EditText) rootView.findViewById(R.id.driving_license_issue_date);
		expirationDateField = (EditText) rootView.findViewById(R.id.driving_license_expiration_date);
		firstPhotoView = (ImageView) rootView.findViewById(R.id.driving_license_photo_1);
		secondPhotoView = (ImageView) rootView.findViewById(R.id.driving_license_photo_2);
		licenseNumberLayout = (TextInputLayout) rootView.findViewById(R.id.driving_license_number_layout);
		licenseNumberLayout.getEditText().addTextChangedListener(this);

		issueDateLayout = (TextInputLayout) rootView.findViewById(R.id.driving_license_issue_date_layout);
		issueDateField.addTextChangedListener(this);
		// Every touch is consumed, so the field never takes typed input. The picker opens on
		// ACTION_UP and is preset to today, not to the date already in the field.
		issueDateField.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	switch (event.getAction()) {
		            case MotionEvent.ACTION_UP:
				    	DatePickerDialog d = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
				    	    public void onDateSet(DatePicker view, int year, int month, int day) {
				    	    	Calendar calendar = Calendar.getInstance();
				    	    	// DatePicker months are zero-based like Calendar months, so they
				    	    	// pass straight through; the time of day stays at now, but
				    	    	// formatDate drops it.
				    	    	calendar.set(year, month, day);
				    	    	issueDateField.setText(formatDate(calendar.getTime()));
				    	    }
				    	}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
				    	    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				    	d.show();
				    	showToast();
		                return true;
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_MOVE:
		            	return true;
	            }
	        	return true;
	       }
		});

		expirationDateField.addTextChangedListener(this);
		expirationDateField.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	switch (event.getAction()) {
		            case MotionEvent.ACTION_UP:
		            	if (event.getAction() == MotionEvent.ACTION_UP) {
			                // A touch that lifts over the right compound drawable clears the field
			                // instead of opening the picker. For example, with a 400 px wide field
			                // and a 48 px icon, any x of 352 or more clears it. The expression
			                // reads drawable index 2, so the field needs a right drawable.
			                if (event.getX() >= (expirationDateField.getWidth() - expirationDateField.getCompoundDrawables()[2].getBounds().width())) {
			               		expirationDateField.getText().clear();
			               		return true;
			                }
			            }

				    	DatePickerDialog d = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
				    	    public void onDateSet(DatePicker view, int year, int month, int day) {
				    	    	Calendar calendar = Calendar.getInstance();
				    	    	calendar.set(year, month, day);
				    	    	expirationDateField.setText(formatDate(calendar.getTime()));
				    	    }
				    	}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
				    	    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				    	d.show();
				    	showToast();

		                return true;
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_MOVE:
		            	return true;
	            }
	        	return true;
	       }
		});
		peselLayout = (TextInputLayout) rootView.findViewById(R.id.pesel_layout);
		peselLayout.getEditText().addTextChangedListener(this);
        identityCardLayout = (TextInputLayout) rootView.findViewById(R.id.identity_card_layout);
        identityCardLayout.getEditText().addTextChangedListener(this);
        // Both identity fields are hidden unless the application asks for identity data.
        identityCardLayout.setVisibility(SelneRiaApplication.getInstance().isIdentityDataRequired()?View.VISIBLE:View.GONE);
        nationalityLayout = (TextInputLayout) rootView.findViewById(R.id.nationality_layout);
        nationalityLayout.getEditText().addTextChangedListener(this);
        nationalityLayout.setVisibility(SelneRiaApplication.getInstance().isIdentityDataRequired()?View.VISIBLE:View.GONE);
	}
	
	private void showToast() {
		Toast toast = Toast.makeText(getContext(), R.string.select_date_hint, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onDataReady(RegisterData data) {
		// An unparsable issue date becomes null. The expiration date is parsed only when the field
		// has text, and is null otherwise.
		data.DrivingLicenseIssueDate = parseDate(issueDateField.getText().toString());
		data.DrivingLicenseExpirationDate = expirationDateField.getText().length() > 0 ?
				parseDate(expirationDateField.getText().toString()) : null;
		data.DrivingLicenseNumber = licenseNumberLayout.getEditText().getText().toString();

		// The licence, identity card and nationality bits are set on every call. The PESEL bit is
		// set only while peselEnabled, and the photo bit only when a photo or a placeholder is
		// supplied.
		dataChangeMask |= SelneRiaUserData.DataType.DriverLicenseData.getValue();

        if(peselEnabled) {
            data.PESEL = peselLayout.getEditText().getText().toString();
            dataChangeMask |= SelneRiaUserData.DataType.PESEL.getValue();
        }

        data.IdentityCardNumber = identityCardLayout.getEditText().getText().toString();
        dataChangeMask |= SelneRiaUserData.DataType.IdentityCardData.getValue();

        data.Nationality = nationalityLayout.getEditText().getText().toString();
        dataChangeMask |= SelneRiaUserData.DataType.Nationality.getValue();

		if (firstPhotoPath != null) {
			data.DrivingLicencePhotoPath1 = firstPhotoPath;
			dataChangeMask |= SelneRiaUserData.DataType.DriverLicensePhoto.getValue();

			// The stored file is encrypted, so it is decrypted before the thumbnail is encoded. If
			// encoding returns null, the earlier DrivingLicensePhoto value stays, while the path
			// and the change bit are still set.
			String thumbnail = ImageUtils.encodeThumbnail(AesCrypto.decryptFile(getContext(), firstPhotoPath, null));
			if(thumbnail != null) {
				data.DrivingLicensePhoto = thumbnail;
			}
		}
		else if (!photoVisible && !editMode) {
			// With photos hidden and edit mode off, a placeholder bitmap in Base64 stands in for
			// the missing first photo.
			dataChangeMask |= SelneRiaUserData.DataType.DriverLicensePhoto.getValue();
			data.DrivingLicensePhoto = BitmapUtils.bitmapToBase64(
					BitmapUtils.loadResourceBitmap(getContext(), R.drawable.driving_license_placeholder));
		}

        // Mirrors the first photo, filling DrivingLicencePhotoPath2 and DrivingLicensePhoto2.
        if (secondPhotoPath != null) {
            data.DrivingLicencePhotoPath2 = secondPhotoPath;
            dataChangeMask |= SelneRiaUserData.DataType.DriverLicensePhoto.getValue();

            String thumbnail = ImageUtils.encodeThumbnail(AesCrypto.decryptFile(getContext(), secondPhotoPath, null));
            if(thumbnail != null) {
                data.DrivingLicensePhoto2 = thumbnail;
            }
        }
        else if (!photoVisible && !editMode) {
            dataChangeMask |= SelneRiaUserData.DataType.DriverLicensePhoto.getValue();
            data.DrivingLicensePhoto2 = BitmapUtils.bitmapToBase64(
                    BitmapUtils.loadResourceBitmap(getContext(), R.drawable.driving_license_placeholder));
        }
	}

	@Override
	protected void setIsUpdateModeInner(boolean updateMode) {
	}

	/**
	 * Returns true as soon as any field differs from registerData or either photo view holds an
	 * image, and false when there is no registerData. A stored null text never equals the field's
	 * text, so for example an empty PESEL field against a null PESEL counts as a difference.
	 */
	@Override
	public boolean isOptional() {
	    if(registerData == null)
	        return false;

	    // formatDate turns a null date into an empty string, so an empty date field matches a
	    // missing stored date.
	    if(!issueDateField.getText().toString().equals(formatDate(registerData.DrivingLicenseIssueDate))) {
	        return true;
	    }
	    
	    if(!expirationDateField.getText().toString().equals(formatDate(registerData.DrivingLicenseExpirationDate))) {
	        return true;
	    }

		if(!licenseNumberLayout.getEditText().getText().toString().equals(registerData.DrivingLicenseNumber)) {
			return true;
		}

        if(!peselLayout.getEditText().getText().toString().equals(registerData.PESEL)) {
            return true;
        }

        if(!identityCardLayout.getEditText().getText().toString().equals(registerData.IdentityCardNumber)) {
            return true;
        }

        if(!nationalityLayout.getEditText().getText().toString().equals(registerData.Nationality)) {
            return true;
        }

		if (firstPhotoView.getDrawable() != null) {
		    return true;
        }

        if (secondPhotoView.getDrawable() != null) {
            return true;
        }

		return false;
	}

	@Override
	public boolean isClearable() {
		return true;
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.view_driving_license;
	}

	@Override
	public void bind(RegisterData registerData, Object extra, Bundle savedInstanceState) {
		// Photo paths are restored before setData because setData decrypts and shows whichever
		// confirmed paths are set. onDataReady then copies the form back into registerData.
		if (savedInstanceState != null) {
			firstPhotoPath = savedInstanceState.getString("DRIVING_LICENSE_PHOTO_PATH_KEY");
			pendingFirstPhotoPath = savedInstanceState.getString("CURRENT_PHOTO_PATH_KEY");
            secondPhotoPath = savedInstanceState.getString("DRIVING_LICENSE_PHOTO_PATH_KEY_2");
            pendingSecondPhotoPath = savedInstanceState.getString("CURRENT_PHOTO_PATH_KEY_2");
		}
		setData(registerData, extra);
		if (registerData != null) {
			onDataReady(registerData);
		}
	}

	@Override
	public void loadData(RegisterData registerData, Bundle savedInstanceState) {
		if (registerData != null) {
			onDataReady(registerData);
		}

		savedInstanceState.putString("DRIVING_LICENSE_PHOTO_PATH_KEY", firstPhotoPath);
		savedInstanceState.putString("CURRENT_PHOTO_PATH_KEY", pendingFirstPhotoPath);
        savedInstanceState.putString("DRIVING_LICENSE_PHOTO_PATH_KEY_2", secondPhotoPath);
        savedInstanceState.putString("CURRENT_PHOTO_PATH_KEY_2", pendingSecondPhotoPath);
	}

	@Override
	public void setData(RegisterData registerData, Object extra) {
		// Fields take stored values only while they are empty, so text already typed or restored
		// is never overwritten.
		super.setData(registerData, extra);

        if (registerData != null) {
            if(registerData.DrivingLicenseIssueDate != null && issueDateField.getText().toString().isEmpty()) {
                issueDateField.setText(formatDate(registerData.DrivingLicenseIssueDate));
            }

            if(registerData.DrivingLicenseExpirationDate != null && expirationDateField.getText().toString().isEmpty()) {
                expirationDateField.setText(formatDate(registerData.DrivingLicenseExpirationDate));
            }

            if(licenseNumberLayout.getEditText().getText().toString().isEmpty()) {
                licenseNumberLayout.getEditText().setText(registerData.DrivingLicenseNumber);
            }

            if(peselLayout.getEditText().getText().toString().isEmpty()) {
                peselLayout.getEditText().setText(registerData.PESEL);
            }

            if(identityCardLayout.getEditText().getText().toString().isEmpty()) {
                identityCardLayout.getEditText().setText(registerData.IdentityCardNumber );
            }

            if(nationalityLayout.getEditText().getText().toString().isEmpty()) {
                // An empty stored nationality falls back to the default_nationality string.
                nationalityLayout.getEditText().setText(!TextUtils.isEmpty(registerData.Nationality)?registerData.Nationality:getContext().getString(R.string.default_nationality));
            }

            if (registerData instanceof SelneRiaUserData) {
                SelneRiaUserData localClientData = (SelneRiaUserData) registerData;
                // PESEL stays editable only while the account is pending, rejected or pending
                // after a rejection, or while the form is in update mode.
                boolean accountRejected = localClientData.isAccountPending() || localClientData.isAccountRejected() ||  localClientData.isAccountPendingAfterRejected() || isUpdateMode();

                setPeselEnabled(accountRejected);
            }
		}

		if (firstPhotoPath != null) {
			// A photo whose file cannot be decrypted, giving a null buffer, loses its path, so
			// isCardFormEnabled asks for it again.
			byte[] photoBuffer = AesCrypto.decryptFile(getContext(), firstPhotoPath, null);
			if(photoBuffer != null) {
				Bitmap thumbnail = ImageUtils.decodeBitmap(photoBuffer);
				showPhoto(firstPhotoView, thumbnail, true);
			}
			else {
				// No file decoded
				firstPhotoPath = null;
			}
		}

        if (secondPhotoPath != null) {
            byte[] photoBuffer = AesCrypto.decryptFile(getContext(), secondPhotoPath, null);
            if(photoBuffer != null) {
                Bitmap thumbnail = ImageUtils.decodeBitmap(photoBuffer);
                showPhoto(secondPhotoView, thumbnail, false);
            }
            else {
                // No file decoded
                secondPhotoPath = null;
            }
        }
    }
    
    /**
     * The photo checks run first and return false at the first missing file. The remaining field
     * checks all run, so every empty field gets its error, and each failing field calls
     * scrollToView in turn.
     */
    @Override
    public boolean isCardFormEnabled()
    {
    	Resources res;
    	
        boolean ok = true;
 
        // Photos are checked when the container is shown, unless edit mode is on and no new photo
        // has been taken. For example, with editMode true and both paths null the check is
        // skipped, but one new path requires both files to exist.
        if(photoVisible && (!editMode || firstPhotoPath != null || secondPhotoPath != null)) {
            if(!ImageUtils.fileExists(firstPhotoPath)) {
                this.firstPhotoButton.setError(getResources().getString(R.string.field_required));
                container.scrollToView(this.firstPhotoButton);
                return false;
            }
            else if(!ImageUtils.fileExists(secondPhotoPath)) {
                this.secondPhotoButton.setError(getResources().getString(R.string.field_required));
                container.scrollToView(this.secondPhotoButton);
                return false;
            }
            else {
                this.firstPhotoButton.setError(null);
                this.secondPhotoButton.setError(null);
            }
        }

        if(licenseNumberLayout.getEditText().getText().toString().length() == 0) {
        	res = getResources();
        	licenseNumberLayout.setError(res.getString(R.string.field_required));
        	container.scrollToView(licenseNumberLayout);
        	ok = false;
        }
        else {
        	licenseNumberLayout.setError(null);
        }

        // The issue date must be both present and parseable as dd.MM.yyyy.
        if(issueDateLayout.getEditText().getText().toString().length() == 0 || parseDate(issueDateField.getText().toString()) == null ) {
        	res = getResources();
        	issueDateLayout.setError(res.getString(R.string.field_required));
        	container.scrollToView(issueDateLayout);
        	ok = false;
        }
        else {
        	issueDateLayout.setError(null);
        }
        
        if(this.peselLayout.getEditText().getText().toString().length() == 0) {
        	res = getResources();
        	this.peselLayout.setError(res.getString(R.string.field_required));
        	container.scrollToView(this.peselLayout);
        	ok = false;
        }
        else {
        	this.peselLayout.setError(null);
        }

        // The identity card and nationality are required only when the application asks for
        // identity data; otherwise any error on them is cleared.
        if(SelneRiaApplication.getInstance().isIdentityDataRequired() && this.identityCardLayout.getEditText().getText().toString().length() == 0) {
            res = getResources();
            this.identityCardLayout.setError(res.getString(R.string.field_required));
            container.scrollToView(this.identityCardLayout);
            ok = false;
        }
        else {
            this.identityCardLayout.setError(null);
        }

        if(SelneRiaApplication.getInstance().isIdentityDataRequired() && this.nationalityLayout.getEditText().getText().toString().length() == 0) {
            res = getResources();
            this.nationalityLayout.setError(res.getString(R.string.field_required));
            container.scrollToView(this.nationalityLayout);
            ok = false;
        }
        else {
            this.nationalityLayout.setError(null);
        }
       
        return ok;
    }

	/**
	 * Hiding the photos also removes them from validation and allows placeholders in onDataReady.
	 */
	public void setDrivingLicencePhotoVisible(boolean visible) {
		photoVisible = visible;
		photoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the labels of both buttons at once, regardless of whether photos are already shown.
	 */
	public void setDrivingLicenseButtonAsEditMode(boolean editable){
		editMode = editable;

		firstPhotoButton.setText(editable ? R.string.change_photo : R.string.take_photo);
		secondPhotoButton.setText(editable ? R.string.change_photo : R.string.take_photo);
	}

	/**
	 * The PESEL, identity card and nationality fields are left untouched; the photo buttons are
	 * hidden rather than disabled.
	 */
	public void setDrivingLicenseEditEnabled(boolean enabled){
		licenseNumberLayout.setEnabled(enabled);
		issueDateLayout.setEnabled(enabled);
		expirationDateField.setEnabled(enabled);
		firstPhotoButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
		secondPhotoButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public long getDataChangeMask() {
		return dataChangeMask;
	}

	public void setParentActivity(ProgressActivity parentActivity) {
	    this.parentActivity = parentActivity;
	}

    /**
     * Runs after a successful capture. It decodes the pending file into a bitmap off the UI
     * thread, then encrypts that file through AesCrypto, while the parent activity shows progress.
     */
    private class PhotoLoadTask extends AsyncTask<Void, Void, Bitmap>
    {
    	private Context context;
    	private boolean isFirstPhoto;
    	
        public PhotoLoadTask(Context context, boolean first)
        {
        	this.context = context;
        	this.isFirstPhoto = first;
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            Bitmap thumbnail;
        	
            // The bitmap is decoded before encryption, while the capture file can still be read
            // directly.
            thumbnail = ImageUtils.decodeBitmapFile(isFirstPhoto ? pendingFirstPhotoPath : pendingSecondPhotoPath);

            // encrypt photo file immediately
			AesCrypto.encryptFile(context, isFirstPhoto ? pendingFirstPhotoPath : pendingSecondPhotoPath, null);

            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap thumbnail) {
        	parentActivity.hideProgress();

			// Only a decoded bitmap confirms the pending path. A failed decode keeps the old
			// confirmed path, yet notifyContainer still runs.
			if(thumbnail != null) {
				if(isFirstPhoto) {
					firstPhotoPath = pendingFirstPhotoPath;
				}
				else {
					secondPhotoPath = pendingSecondPhotoPath;
				}
			}

			showPhoto(isFirstPhoto ? firstPhotoView : secondPhotoView, thumbnail, isFirstPhoto);

            notifyContainer();
        }

        @Override
        protected void onPreExecute() {
        	parentActivity.showProgress();
        }
   
    }

	/**
	 * Also controls whether onDataReady copies PESEL into the data.
	 */
	public void setPeselEnabled(boolean enabled) {
		peselEnabled = enabled;
		peselLayout.setEnabled(peselEnabled);
	}
}
