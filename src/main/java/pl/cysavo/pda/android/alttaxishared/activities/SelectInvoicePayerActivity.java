/*
 * Lets the user pick an invoice payer for an object and payment, or register a new one, and hands
 * the choice back to the caller. start puts both ids into the intent, and setupContent reads them
 * back. Each onSelneRiaDataReady then loads the payers from SelneRiaEngine and splits them into a
 * private list and a company list. Picking a payer finishes with RESULT_OK and the payer. Back or
 * cancel finishes with RESULT_CANCELED, but first closes the registration card if it is open.
 * Saving the registration form adds a payer and reloads the lists on success.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import app.ui.list2.UndoableListAdapter;
import app.ui.list.PayerAdapter;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.RentFlow;
import app.selneria.engine.SelneRiaEngine;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.GetInvoicePayersResponse;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationInvoiceView;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Implements FormContainer so the registration form can report changes and messages back to this
 * activity.
 */
public class SelectInvoicePayerActivity extends BaseOrderActivity
        implements
        RentFlow.RentFlowHost,
        Toolbar.OnMenuItemClickListener,
        RegisterFormView.FormContainer {

    /**
     * The ids are boxed Integers, so either may be null. They are passed to the engine as they
     * are.
     */
    private Integer objId;
    private Integer paymentId;
    private ArrayList<ClientInvoicePayer> invoicePayers;

    public static void start(Activity activity, int requestCode, Integer objId, Integer paymentId) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, SelectInvoicePayerActivity.class);
        intent.putExtra("OBJ_ID_KEY", objId);
        intent.putExtra("PAYMENT_ID_KEY", paymentId);
        // The caller gets the outcome in onActivityResult under the given requestCode, together
        // with an empty options bundle.
        activity.startActivityForResult(intent, requestCode, bundle);
    }

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    private void finishWithCancel() {
        Intent i = new Intent();
        setResult(Activity.RESULT_CANCELED, i);
        // Both finish paths use supportFinishAfterTransition, so any shared-element exit
        // transition plays before the activity closes.
        supportFinishAfterTransition();
    }

    private void finishWithSelection(ClientInvoicePayer invoicePayer) {
        Intent i = new Intent();
        // The caller reads the chosen payer under SELECTED_PAYER_RESULT_KEY.
        i.putExtra("SELECTED_PAYER_RESULT_KEY", invoicePayer);
        setResult(Activity.RESULT_OK, i);
        supportFinishAfterTransition();
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData currentData, boolean forceRefresh) {
        // Every data-ready callback reloads the payers; currentData and forceRefresh are ignored.
        loadInvoicePayers(objId, paymentId);
    }

    private ViewGroup privatePayersContainer, companyPayersContainer;
    private RecyclerView privatePayersList, companyPayersList;
    private MaterialCardView registrationCard;
    private RegistrationInvoiceView registrationView;
    private Button saveButton, cancelButton;

    @Override
    protected void setupContent(@Nullable Bundle savedInstanceState) {
        // The ids are read from the intent first, before super.setupContent runs.
        objId = (Integer) getIntent().getSerializableExtra("OBJ_ID_KEY");
        paymentId = (Integer) getIntent().getSerializableExtra("PAYMENT_ID_KEY");

        super.setupContent(savedInstanceState);
        setContentView(R.layout.activity_select_invoice_payer);
        createToolbar(R.id.invoice_payer_toolbar, getString(R.string.select_invoice_payer_title), null, getBackgroundColor(), false, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        privatePayersContainer = findViewById(R.id.private_payers_container);
        companyPayersContainer = findViewById(R.id.company_payers_container);
        privatePayersList = findViewById(R.id.private_payers_list);
        companyPayersList = findViewById(R.id.company_payers_list);
        registrationCard = findViewById(R.id.registration_card);
        registrationView = findViewById(R.id.registration_view);
        registrationView.setContainer(this);
        // The registration form is prefilled only with the current user's company name.
        RegisterData data = new RegisterData();
        data.CompanyName = SelneRiaEngine.getCurrentUser().CompanyName;
        registrationView.setData(data, null);
        saveButton = findViewById(R.id.save_button);
        cancelButton = findViewById(R.id.cancel_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadInvoicePayers(Integer objId, Integer paymentId) {
        // The progress shown here is hidden in onFinished, not in onSuccess or onError.
        showProgress();
        SelneRiaEngine.getInvoicePayers(objId, paymentId, new RequestEngine.Callback<GetInvoicePayersResponse>() {
            @Override
            public void onFinished() {
                // Callbacks that arrive after the activity started finishing leave the views
                // alone.
                if (isFinishing())
                    return;

                hideProgress();
            }

            @Override
            public void onError(int errorResId) {
                if (isFinishing())
                    return;

                showMessage(errorResId);
            }

            @Override
            public void onSuccess(GetInvoicePayersResponse result) {
                if (isFinishing())
                    return;

                // The response list is kept in a field before being split for display.
                invoicePayers = result.ClientInvoicePayers;
                showInvoicePayers(invoicePayers);
            }
        });
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.invoice_payer_progress);
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open registration card. Only a back press with the card hidden
        // cancels the screen.
        if (registrationCard.getVisibility() == View.VISIBLE)
            registrationCard.setVisibility(View.GONE);
        else
            finishWithCancel();
    }

    private void showInvoicePayers(ArrayList<ClientInvoicePayer> list) {
        ArrayList<ClientInvoicePayer> privateList = new ArrayList<>();
        ArrayList<ClientInvoicePayer> companyList = new ArrayList<>();

        // Each payer goes into exactly one group, chosen by isPrivate.
        for (ClientInvoicePayer oData : list)
            (oData.isPrivate() ? privateList : companyList).add(oData);

        // A group with no payers hides its whole container. Each load builds new adapters,
        // replacing those from the previous load.
        if (privateList.size() > 0) {
            PayerAdapter dataAdapter = new PayerAdapter(this, SelneRiaEngine.getCurrentUser(), privateList, new PayerClickListener());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            privatePayersList.setLayoutManager(mLayoutManager);
            // Saved state is turned off for the list because it is rebuilt from freshly loaded
            // data every time.
            privatePayersList.setSaveEnabled(false);
            privatePayersList.setAdapter(dataAdapter);
            privatePayersContainer.setVisibility(View.VISIBLE);
        } else {
            privatePayersContainer.setVisibility(View.GONE);
        }

        if (companyList.size() > 0) {
            PayerAdapter dataAdapter = new PayerAdapter(this, SelneRiaEngine.getCurrentUser(), companyList, new PayerClickListener());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            companyPayersList.setLayoutManager(mLayoutManager);
            companyPayersList.setSaveEnabled(false);
            companyPayersList.setAdapter(dataAdapter);
            companyPayersContainer.setVisibility(View.VISIBLE);
        } else {
            companyPayersContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_invoice_payer, menu);
        return true;
    }

    private void submitRegistration() {
        // The form's current data is passed to onDataReady before being read again to build the
        // new payer.
        registrationView.onDataReady(registrationView.getRegisterData());
        ClientInvoicePayer invoicePayer = new ClientInvoicePayer(registrationView.getRegisterData());

        // Progress is shown while the request runs and hidden in onFinished.
        showProgress();
        SelneRiaEngine.addInvoicePayer(invoicePayer, new RequestEngine.Callback<Boolean>() {
            @Override
            public void onFinished() {
                if (isFinishing())
                    return;

                hideProgress();
            }

            @Override
            public void onError(int errorResId) {
                showMessage(errorResId);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (isFinishing())
                    return;

                // The toast reports success or failure. Only on success are the lists reloaded,
                // and the registration card stays as it was.
                Toast.makeText(SelectInvoicePayerActivity.this, result ? R.string.invoice_payer_added : R.string.invoice_payer_add_failed, Toast.LENGTH_SHORT).show();

                if (result)
                    loadInvoicePayers(objId, paymentId);
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the add-payer item is handled here; false for any other item lets other handlers
        // process it.
        if (item.getItemId() == R.id.action_add_payer) {
            registrationCard.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restored ids replace the ones read from the intent, and the payers are loaded again
        // straight away.
        if (savedInstanceState != null) {
            objId = (Integer) savedInstanceState.getSerializable("OBJ_ID_KEY");
            paymentId = (Integer) savedInstanceState.getSerializable("PAYMENT_ID_KEY");
            loadInvoicePayers(objId, paymentId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The ids are stored as serializable values, so either may be null here.
        outState.putSerializable("OBJ_ID_KEY", objId);
        outState.putSerializable("PAYMENT_ID_KEY", paymentId);
        // The ids are written before the superclass saves its own state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isRentScreenActive() {
        return false;
    }

    @Override
    public void onDataChanged() {
        // Any change in the registration form enables the save button.
        saveButton.setEnabled(true);
    }

    /**
     * No keyboard handling is done for the embedded form.
     */
    @Override
    public void hideKeyboard() {

    }

    /**
     * Scroll requests from the form are ignored.
     */
    @Override
    public void scrollToView(View editView) {

    }

    @Override
    public void showMessage(int message) {
        super.showMessage(message);
    }

    /**
     * The same listener type serves both lists. Only a selection change acts, closing the screen
     * with the selected payer; undo is off and the other callbacks do nothing.
     */
    private class PayerClickListener implements UndoableListAdapter.ItemListener<ClientInvoicePayer> {
        @Override
        public void onItemSwapped(ClientInvoicePayer oldItem, ClientInvoicePayer newItem) {

        }

        @Override
        public void onItemRemoved(UndoableListAdapter.UndoableViewHolder viewHolder, ClientInvoicePayer item, int position) {

        }

        @Override
        public void onItemClick(UndoableListAdapter.UndoableViewHolder viewHolder, ClientInvoicePayer item, int position) {

        }

        @Override
        public boolean isUndoEnabled() {
            return false;
        }

        @Override
        public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder view, ClientInvoicePayer item, ClientInvoicePayer otherItem) {
            finishWithSelection(item);
        }
    }
}
