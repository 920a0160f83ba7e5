/*
 * Shows the money box screen: the balance, its earliest validity, pending deposits and a
 * per-company breakdown, with entries for promo, simple and coupon recharges and a button for the
 * recharge history. setupContent binds the views. When onSelneRiaDataReady fires, the payment
 * method request and the promo deposit definition request start one after the other without
 * waiting, and each holds its own keyed overlay until its onFinished. Money box data reaches
 * setMoneyBox, which draws it through showMoneyBox, while onPromoDeposits and onPaymentList apply
 * the same tile and no-payment-method rules to data delivered by the base class. Clicks on views
 * with the recharge item ids open the matching screens, and the promo list gets the cached
 * definitions.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.selneria.application.SelneRiaApplication;
import app.controller.PaymentLoader;
import app.soldarel.commands.ErrorCodeHelper;
import app.dashboard.viewmodel.AppContext;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.util.DateUtils;
import app.util.PriceFormatter;
import app.util.DialogUtils.DialogListener;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.views.MoneyBoxRechargeItemView;
import pl.cysavo.pda.android.alttaxishared.views.MoneyBoxView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public class MoneyBoxActivity extends BaseOrderActivity implements View.OnClickListener {

    private ProgressLayout progressLayout;

    private MaterialCardView balanceCard;

    private TextView balanceText;
    private TextView earliestValidityText;
    private TextView pendingDepositText;
    private TextView moneyBoxInfoText;

    private LinearLayout moneyBoxContainer;

    private MoneyBoxRechargeItemView simpleRechargeItem;
    private MoneyBoxRechargeItemView promoRechargeItem;
    private MoneyBoxRechargeItemView couponRechargeItem;

    private MaterialButton historyButton;

    /**
     * Holds the last promo definitions set by loadPromoDefinitions or onPromoDeposits and is
     * handed as it stands to the promo list on click. A failed promo request leaves it unchanged.
     */
    private PromoDepositDefinitionDataList promoDefinitions;

// ################################# ACTIVITY INIT #################################

    @Override
    protected PaymentLoader createTripManager() {
        return new PaymentLoader(this, this);
    }

    /**
     * The empty Bundle goes to startActivity as the start options, so the intent carries no
     * extras.
     */
    public static void start(Activity parent) {
        Bundle bundle = new Bundle();
        parent.startActivity(new Intent(parent, MoneyBoxActivity.class), bundle);
    }

// ################################# ROOT #################################

    @Override
    protected FrameLayout getOverlayContainer() {
        // The progress layout doubles as the overlay container, so the keyed overlays are drawn
        // over it. It is null until setupContent has run.
        return getProgressLayout();
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

// ################################# ALL DATA READY #################################

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean fromCache) {
        // When the application turns money box loading off, neither request is sent and no overlay
        // is requested.
        if (SelneRiaApplication.getInstance().isMoneyBoxLoadingDisabled()) {
            return;
        }

        loadPaymentData();
        loadPromoDefinitions();
    }

// ################################# INITIAL DATA LOAD #################################

    private void loadPaymentData() {
        // This key pairs with the releaseOverlay call in onFinished. The promo request uses a
        // different key, so each one releases only its own hold on the overlay.
        requestOverlay("payment_data_action");
        SelneRiaEngine.getPaymentData(new RequestCallback<ClientPaymentDataList>() {

            @Override
            public void onError(int errorCode) {
                // The response can arrive after the activity has started finishing, and a dialog
                // would then target a closing window, so the error is dropped.
                if (isFinishing()) {
                    return;
                }
                ErrorCodeHelper.showErrorDialog(MoneyBoxActivity.this, errorCode, new DialogListener() {

                    @Override
                    public void onPositive() {
                        // Confirming the error dialog closes the screen. The negative action keeps
                        // it open with whatever is already shown.
                        supportFinishAfterTransition();
                    }

                    @Override
                    public void onNegative() {
                        // nothing
                    }

                });
            }

            @Override
            public void onFinished() {
                releaseOverlay("payment_data_action");
            }

            @Override
            public void onSuccess(ClientPaymentDataList response) {
                if (isFinishing()) {
                    return;
                }

                // An empty payment list blocks the user only when money-box-only rents are
                // unsupported. For example, size 0 with supportsMoneyBoxOnlyRents2() false shows
                // the dialog, and its negative button closes the screen. Size 0 with it true, or
                // any non-empty list, passes silently.
                if (response.size() == 0 && !SelneRiaApplication.getInstance().supportsMoneyBoxOnlyRents2()) {
                    showConfirmDialog(true, R.string.money_box_no_payment_method, new DialogListener() {

                        @Override
                        public void onNegative() {
                            supportFinishAfterTransition();
                        }

                        @Override
                        public void onPositive() {
                            // nothing
                        }

                    });
                }
            }
        });
    }

    private void loadPromoDefinitions() {
        // On error the promo tile is hidden and promoDefinitions keeps its previous value. On
        // success the tile shows only for a non-null, non-empty list.
        requestOverlay("promo_definitions_action");
        SelneRiaEngine.getPromoDepositDefinitions(new RequestCallback<PromoDepositDefinitionDataList>() {

            @Override
            public void onError(int errorCode) {
                showMessage(errorCode);
                promoRechargeItem.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                releaseOverlay("promo_definitions_action");
            }

            @Override
            public void onSuccess(PromoDepositDefinitionDataList response) {
                // Wyświetlaj kafel wyboru promocji tylko gdy dostępna jest którakolwiek wartość do wyboru
                promoRechargeItem.setVisibility(response != null && response.size() > 0 ? View.VISIBLE : View.GONE);
                promoDefinitions = response;
            }
        });
    }

    /**
     * Fills the balance card from a MultiMoneyBox. The validity line shows only for a positive
     * balance: it gives the earliest expiry date when one is set and the no-validity text
     * otherwise. The pending line shows only for a positive pending amount; for example, 20
     * renders as "+", then the formatted 20, then " - " and the lowercased pending label.
     */
    private void showMoneyBox(MultiMoneyBox multiMoneyBox) {
        balanceText.setText(PriceFormatter.formatPrice(multiMoneyBox.Balance));
        if (multiMoneyBox.EarliestValidityTimestamp != null) {
            earliestValidityText.setText(getString(R.string.money_box_valid_until) + ": " + DateUtils.formatLocalDatePattern(this, multiMoneyBox.EarliestValidityTimestamp));
        } else {
            earliestValidityText.setText(getString(R.string.money_box_no_validity));
        }
        earliestValidityText.setVisibility(multiMoneyBox.Balance > 0 ? View.VISIBLE : View.GONE);
        pendingDepositText.setText("+" + PriceFormatter.formatPrice(multiMoneyBox.PendingDepositAmount) + " - " + getString(R.string.pending).toLowerCase());
        pendingDepositText.setVisibility(multiMoneyBox.PendingDepositAmount > 0 ? View.VISIBLE : View.GONE);

        // The container is emptied first so that repeated calls rebuild the company rows instead
        // of stacking them.
        moneyBoxContainer.removeAllViews();
        // Chooses the info text. A balance of zero or less gives the empty message. A positive
        // balance with a missing or empty box list, or with one box whose ObjCompanyId is 0, means
        // all companies. One box with any other id names that company's brand, and two or more
        // boxes add one row per box.
        if (multiMoneyBox.Balance > 0) {
            if (multiMoneyBox.MoneyBoxes != null && multiMoneyBox.MoneyBoxes.size() != 0) {
                if (multiMoneyBox.MoneyBoxes.size() == 1) {
                    if (multiMoneyBox.MoneyBoxes.get(0).ObjCompanyId == 0) {
                        moneyBoxInfoText.setText(R.string.money_box_all_companies);
                    } else {
                        moneyBoxInfoText.setText(getString(R.string.money_box_for_company) + " " + AppContext.getInstance().getCompanies().getBrandName(multiMoneyBox.MoneyBoxes.get(0).ObjCompanyId));
                    }
                } else {
                    moneyBoxInfoText.setText(R.string.money_box_multiple_companies);
                    for (MoneyBox moneyBox : multiMoneyBox.MoneyBoxes) {
                        // A box gets a row only when its ObjCompanyId matches a company from
                        // AppContext. For example, boxes for companies 5 and 9 where only 5 is
                        // known give one row. The break stops at the first match, so one box
                        // yields at most one row.
                        for (ClientSimpleCompanyData companyData : AppContext.getInstance().getCompanies()) {
                            if (companyData.CompanyId == moneyBox.ObjCompanyId) {
                                MoneyBoxView moneyBoxView = new MoneyBoxView(this);
                                moneyBoxView.bind(moneyBox, companyData);
                                moneyBoxContainer.addView(moneyBoxView);
                                break;
                            }
                        }
                    }
                    // Hiding the last row's separator leaves no trailing divider. The count check
                    // covers the case where no box matched a known company.
                    if (moneyBoxContainer.getChildCount() > 0) {
                        ((MoneyBoxView)moneyBoxContainer.getChildAt(moneyBoxContainer.getChildCount() - 1)).setSeparatorVisible(false);
                    }
                }
            } else {
                moneyBoxInfoText.setText(R.string.money_box_all_companies);
            }
        } else {
            moneyBoxInfoText.setText(R.string.money_box_empty);
        }

        balanceCard.setVisibility(multiMoneyBox != null ? View.VISIBLE : View.GONE);
    }

// ################################# LAYOUT SETUP #################################

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // The base setup runs first, and every findViewById below depends on setContentView having
        // inflated the layout.
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_money_box);
        createToolbar(R.id.toolbar, getString(R.string.money_box_title), null, getAccentColor(), true, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);

        balanceCard = (MaterialCardView) findViewById(R.id.balance_card);

        earliestValidityText = (TextView) findViewById(R.id.earliest_validity_text);
        balanceText = (TextView) findViewById(R.id.balance_text);
        pendingDepositText = (TextView) findViewById(R.id.pending_deposit_text);
        moneyBoxInfoText = (TextView) findViewById(R.id.money_box_info_text);

        moneyBoxContainer = (LinearLayout) findViewById(R.id.money_box_container);

        promoRechargeItem = (MoneyBoxRechargeItemView) findViewById(R.id.promo_recharge_item);
        promoRechargeItem.bindItem(R.drawable.ic_promo, R.string.money_box_promo_recharge);

        simpleRechargeItem = (MoneyBoxRechargeItemView) findViewById(R.id.simple_recharge_item);
        simpleRechargeItem.bindItem(R.drawable.ic_recharge, R.string.money_box_simple_recharge);

        couponRechargeItem = (MoneyBoxRechargeItemView) findViewById(R.id.coupon_recharge_item);
        couponRechargeItem.bindItem(R.drawable.ic_coupon, R.string.money_box_coupon);
        // The coupon entry is the last of the three recharge items, so its separator is turned
        // off.
        couponRechargeItem.setSeparatorVisible(false);

        historyButton = (MaterialButton) findViewById(R.id.history_button);
        historyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MoneyBoxRechargeHistoryActivity.start(MoneyBoxActivity.this);
            }

        });
    }

// ################################# LAYOUT EVENTS #################################

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    public boolean isRentScreenActive() {
        return false;
    }

// ################################# REST OF THE WORLD #################################

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request code 203 here. A cancelled result closes the money box screen, and any
        // other result reloads the payment methods once runWhenReady reports the user ready. All
        // other request codes go to the base class.
        if (requestCode == 203) {
            if (resultCode == RESULT_CANCELED) {
                supportFinishAfterTransition();
            } else {
                runWhenReady(new SelneRiaEngine.UserReadyCallback() {

                    @Override
                    public void onReady() {
                        loadPaymentData();
                    }
                });
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The promo entry passes the cached promoDefinitions, while the
        // simple recharge and coupon entries open their screens with no data.
        if (view.getId() == R.id.promo_recharge_item) {
            MoneyBoxPromoListActivity.start(this, promoDefinitions);
        } else if (view.getId() == R.id.simple_recharge_item) {
            MoneyBoxSimpleRechargeActivity.start(this);
        } else if (view.getId() == R.id.coupon_recharge_item) {
            CouponActivity.start(this);
        }
    }

// ################################# DATA CALLBACKS #################################

    @Override
    public void setMoneyBox(MultiMoneyBox multiMoneyBox) {
        // Draws incoming money box data at once, which relies on the views bound in setupContent.
        showMoneyBox(multiMoneyBox);
    }

    @Override
    public void onPromoDeposits(PromoDepositDefinitionDataList promoDeposits) {
        // Wyświetlaj kafel wyboru promocji tylko gdy dostępna jest którakolwiek wartość do wyboru
        promoRechargeItem.setVisibility(promoDeposits != null && promoDeposits.size() > 0 ? View.VISIBLE : View.GONE);
        // Applies the same rule as the success callback in loadPromoDefinitions, so the tile and
        // the cached list agree whichever path delivered the data.
        promoDefinitions = promoDeposits;
    }

    @Override
    public void onPaymentList(ClientPaymentDataList response) {
        // Uses the same empty-list rule as the payment request's onSuccess, here for a list
        // delivered through the base class.
        if (response.size() == 0 && !SelneRiaApplication.getInstance().supportsMoneyBoxOnlyRents2()) {
            showConfirmDialog(true, R.string.money_box_no_payment_method, new DialogListener() {

                @Override
                public void onNegative() {
                    supportFinishAfterTransition();
                }

                @Override
                public void onPositive() {
                    // nothing
                }

            });
        }
    }

}
