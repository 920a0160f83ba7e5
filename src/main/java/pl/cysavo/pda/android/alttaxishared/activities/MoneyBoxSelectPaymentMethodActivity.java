/*
 * Lets the user choose how to pay a money box deposit of a given amount and then starts that
 * payment. start passes the amount and an optional promo definition; setupContent reads them,
 * restores any saved deposit response and builds a fixed list of virtual methods (BLIK, PayU, mail
 * link). onSelneRiaDataReady shows the amount and promo text, then fetches the user's stored
 * payment methods and lists only the real ones. Picking an item goes through PaymentMethodListener
 * to startPayment, which builds MakeDepositParams and either hands off to BlikActivity (request
 * 205) or calls makeDeposit. handleDepositResponse and onActivityResult lead to the success
 * screen, set RESULT_OK and close.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.PaymentAdapter;
import app.controller.RentFlow;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.DefaultFlags;
import app.ui.list2.UndoableListAdapter;
import app.history.tasks.RequestEngine;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class MoneyBoxSelectPaymentMethodActivity extends BaseSelneRiaActivity {

    private TextView amountText;
    private TextView promoText;
    private RecyclerView realMethodsList;
    private LinearLayout realMethodsContainer;
    private RecyclerView virtualMethodsList;

    private double amount;
    /**
     * Kept as a field and saved in onSaveInstanceState because the PayU link path returns through
     * onActivityResult with request 206 and no response in the result; the success screen is then
     * built from this stored value.
     */
    private MakeDepositResponse depositResponse;
    private PromoDepositDefinitionData promoDefinition;
    /**
     * One listener instance serves both the virtual and the real method lists, so a selection in
     * either list reaches startPayment the same way.
     */
    private PaymentMethodListener paymentMethodListener = new PaymentMethodListener();

    public static void start(Activity caller, int requestCode, double amount, PromoDepositDefinitionData promoDepositDefinitionData) {
        Intent intent = new Intent(caller, MoneyBoxSelectPaymentMethodActivity.class);
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("PROMO_DEPOSIT_DEFINITION_DATA", promoDepositDefinitionData);
        caller.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the three virtual entries in a fixed order. Only the last one turns its divider off,
     * so no line is drawn below the end of the list.
     */
    private void setupVirtualMethods() {
        ClientPaymentData blik = new ClientPaymentData();
        blik.Kind = ClientPaymentData.Kinds.Virtual_BLIK.getValue();
        ClientPaymentData payu = new ClientPaymentData();
        payu.Kind = ClientPaymentData.Kinds.Virtual_PayU.getValue();
        ClientPaymentData link = new ClientPaymentData();
        link.Kind = ClientPaymentData.Kinds.Virtual_Link.getValue();
        link.displayDivider = false;

        ArrayList<ClientPaymentData> methods = new ArrayList<>();
        methods.add(blik);
        methods.add(payu);
        methods.add(link);

        PaymentAdapter adapter = new PaymentAdapter(this, SelneRiaEngine.getCurrentUser(), methods, paymentMethodListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        virtualMethodsList.setLayoutManager(layoutManager);
        // State saving is off for the list because it is rebuilt from scratch in setupContent
        // rather than restored.
        virtualMethodsList.setSaveEnabled(false);
        virtualMethodsList.setAdapter(adapter);
    }

    /**
     * The amount and the optional promo id go into every request. The item's Kind then chooses the
     * payment method: Real maps to Card with the card's PaymentId; PayU and GooglePay both map to
     * Link; Virtual_Link maps to MailLink.
     */
    private void startPayment(ClientPaymentData clientPaymentData) {
        MakeDepositParams depositParams = new MakeDepositParams();
        depositParams.Amount = amount;
        if (promoDefinition != null) {
            depositParams.PromoDepositDefId = promoDefinition.PromoDepositDefId;
        }

        // A Kind that matches none of these branches leaves PaymentMethod unset but still reaches
        // makeDeposit.
        if (clientPaymentData.Kind == ClientPaymentData.Kinds.Real.getValue()) {
            depositParams.PaymentId = clientPaymentData.PaymentId;
            depositParams.PaymentMethod = PaymentMethodParams.PaymentMethods.Card.getValue();
        } else if (clientPaymentData.Kind == ClientPaymentData.Kinds.Virtual_BLIK.getValue()) {
            depositParams.PaymentMethod = PaymentMethodParams.PaymentMethods.Blik.getValue();
            // BLIK does not call makeDeposit here. BlikActivity gets the prepared params and
            // returns params plus response to onActivityResult under request 205.
            BlikActivity.start(this, 205, depositParams);
            return;
        } else if (clientPaymentData.Kind == ClientPaymentData.Kinds.Virtual_PayU.getValue()) {
            depositParams.PaymentMethod = PaymentMethodParams.PaymentMethods.Link.getValue();
        } else if (clientPaymentData.Kind == ClientPaymentData.Kinds.Virtual_GooglePay.getValue()) {
            depositParams.PaymentMethod = PaymentMethodParams.PaymentMethods.Link.getValue();
        } else if (clientPaymentData.Kind == ClientPaymentData.Kinds.Virtual_Link.getValue()) {
            depositParams.PaymentMethod = PaymentMethodParams.PaymentMethods.MailLink.getValue();
        }

        makeDeposit(depositParams);
    }

    /**
     * Progress is shown before the call and hidden in onFinished. On success the response is
     * stored in the field before it is handled, so the 206 return path can use it later.
     */
    private void makeDeposit(final MakeDepositParams depositParams) {
        showProgress();
        SelneRiaEngine.makeDeposit(depositParams, new RequestEngine.Callback<MakeDepositResponse>() {
            @Override
            public void onError(int errorResId) {
                showMessage(errorResId);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }

            @Override
            public void onSuccess(MakeDepositResponse result) {
                depositResponse = result;
                handleDepositResponse(depositParams, depositResponse);
            }
        });
    }

    /**
     * Card, mail link and BLIK deposits are finished when the response arrives, so they go
     * straight to the success screen and close this one with RESULT_OK. Link deposits first open
     * RedirectUrl in a web view and finish only when it returns RESULT_OK under 206.
     */
    private void handleDepositResponse(MakeDepositParams depositParams, MakeDepositResponse depositResponse) {
        if (depositParams.isCard() || depositParams.isMailLink() || depositParams.isBlik()) {
            MoneyBoxRechargingSuccessActivity.start(this, depositResponse);
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        } else if (depositParams.isLink()) {
            // The depositResponse used here is the parameter; it hides the field of the same name.
            WebViewActivity.launchForResult(this, depositResponse.RedirectUrl, getString(R.string.altpay_moneybox_recharging), null, 206, new DefaultFlags());
        }
    }

    /**
     * Keeps only entries whose Kind is Real, so virtual kinds returned by the server never show up
     * twice. With no real entries the whole container is hidden.
     */
    private void showRealPaymentMethods(ClientPaymentDataList paymentMethods) {
        ArrayList<ClientPaymentData> filteredData = new ArrayList<>();
        for (ClientPaymentData clientPaymentData : paymentMethods) {
            if (clientPaymentData.Kind == ClientPaymentData.Kinds.Real.getValue()) {
                filteredData.add(clientPaymentData);
            }
        }

        if (filteredData.size() == 0) {
            realMethodsContainer.setVisibility(View.GONE);
            return;
        }

        // Only the last real entry loses its divider. This is done only after the empty check, so
        // get(size - 1) always has an element.
        filteredData.get(filteredData.size() - 1).displayDivider = false;

        PaymentAdapter adapter = new PaymentAdapter(this, SelneRiaEngine.getCurrentUser(), filteredData, paymentMethodListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        realMethodsList.setLayoutManager(layoutManager);
        realMethodsList.setSaveEnabled(false);
        realMethodsList.setAdapter(adapter);
        realMethodsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // Only the deposit response is restored. The amount and promo are read again from the
        // intent each time.
        if (savedInstanceState != null) {
            depositResponse = (MakeDepositResponse) savedInstanceState.getSerializable("MAKE_DEPOSIT_RESPONSE");
        }

        // A missing AMOUNT extra gives 0.
        amount = getIntent().getDoubleExtra("AMOUNT", 0);
        promoDefinition = (PromoDepositDefinitionData) getIntent().getSerializableExtra("PROMO_DEPOSIT_DEFINITION_DATA");

        setContentView(R.layout.activity_moneybox_select_payment_method);
        createToolbar(R.id.toolBar, getString(R.string.moneybox_makeDeposit), null, getBackgroundColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar reports RESULT_CANCELED, so a caller waiting on its
                // request code does not treat the screen as finished.
                setResult(RESULT_CANCELED);
                supportFinishAfterTransition();
            }
        });

        realMethodsContainer = findViewById(R.id.real_methods_container);
        LinearLayout virtualMethodsContainer = findViewById(R.id.virtual_methods_container);
        amountText = findViewById(R.id.paymentAmountText);
        promoText = findViewById(R.id.promoText);
        realMethodsList = findViewById(R.id.realMethodsList);
        virtualMethodsList = findViewById(R.id.virtualMethodsList);
        // The virtual list needs no server data, so it is built at once. The real list waits for
        // onSelneRiaDataReady.
        setupVirtualMethods();
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.selneriaProgressLayout);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean hasPendingTrip) {
        amountText.setText(PriceFormatter.formatPrice(amount));

        if (promoDefinition != null) {
            // The promo text is filled with the formatted promo amount and the promo company's
            // brand name.
            promoText.setText(getString(R.string.moneybox_promo_text, PriceFormatter.formatPrice(promoDefinition.MoneyBoxAmount), promoDefinition.ObjCompanyBrandName));
        } else {
            promoText.setVisibility(View.GONE);
        }

        showProgress();
        SelneRiaEngine.getPaymentData(new RequestEngine.Callback<ClientPaymentDataList>() {
            @Override
            public void onError(int errorResId) {
                showMessage(errorResId);
                // On a failed fetch the real list itself is hidden, but its container keeps its
                // layout visibility.
                realMethodsList.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }

            @Override
            public void onSuccess(ClientPaymentDataList result) {
                showRealPaymentMethods(result);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; anything else, and any other request code, goes
        // to the base activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == 205) {
                // BlikActivity returns both the params and the response, so the BLIK path takes
                // the same branch in handleDepositResponse as card and mail link.
                handleDepositResponse((MakeDepositParams) data.getSerializableExtra("MAKE_DEPOSIT_PARAMS"), (MakeDepositResponse) data.getSerializableExtra("MAKE_DEPOSIT_RESPONSE"));
            } else if (requestCode == 206) {
                // The web view result carries no deposit data, so the success screen shows the
                // response stored by makeDeposit or restored from saved state.
                MoneyBoxRechargingSuccessActivity.start(this, depositResponse);

                setResult(RESULT_OK);
                supportFinishAfterTransition();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("MAKE_DEPOSIT_RESPONSE", depositResponse);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected RentFlow createTripManager() {
        return null;
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Adapter callbacks for both method lists; only selection changes trigger anything, and undo
     * is off.
     */
    private class PaymentMethodListener implements UndoableListAdapter.ItemListener<ClientPaymentData> {
        @Override
        public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder<ClientPaymentData> viewHolder, ClientPaymentData oldItem, ClientPaymentData newItem) {
            // Demo users see error -32 and no payment starts.
            if (SelneRiaEngine.getCurrentUser().isDemo()) {
                ErrorCodeHelper.showError(MoneyBoxSelectPaymentMethodActivity.this, -32);
            } else {
                // The item handed to startPayment is the one the adapter passes as oldItem.
                startPayment(oldItem);
            }
        }

        @Override
        public boolean isUndoEnabled() {
            return false;
        }

        @Override
        public void onItemRemoved(UndoableListAdapter.UndoableViewHolder<ClientPaymentData> viewHolder, ClientPaymentData item, int position) {

        }

        @Override
        public void onItemSwapped(ClientPaymentData oldItem, ClientPaymentData newItem) {

        }

        @Override
        public void onItemClick(UndoableListAdapter.UndoableViewHolder<ClientPaymentData> viewHolder, ClientPaymentData item, int position) {

        }
    }
}
