/*
 * Lists the promo deposit offers handed over by the launching screen and lets the user pick one to
 * pay for. setupContent copies the intent extra into promoDefinitions. onSelneRiaDataReady then
 * builds a summary line and one vertical group per company, where each offer is a PromoDepositView
 * whose recharge action opens the payment method picker with request code 204. An OK result for
 * that code closes this list.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import app.controller.BaseController;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.views.PromoDepositView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class MoneyBoxPromoListActivity extends BaseSelneRiaActivity {

    private LinearLayout promoContainer;
    private TextView summaryText;

    private PromoDepositDefinitionDataList promoDefinitions;

// ################################# ACTIVITY INIT #################################

    @Override
    protected BaseController createTripManager() {
        // Returns no controller; everything this screen shows comes from the intent extra.
        return null;
    }

    public static void start(Activity parent, PromoDepositDefinitionDataList promoDeposits) {
        Intent intent = new Intent(parent, MoneyBoxPromoListActivity.class);
        // The key must match the one setupContent reads back with getSerializableExtra.
        intent.putExtra("PROMO_DEPOSIT_DEFINITIONS", promoDeposits);
        parent.startActivity(intent);
    }

// ################################# ALL DATA READY #################################

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean fromCache) {
        // Tracks the smallest and largest validity extension across the offers. When all offers
        // share one value, for example 3 and 3, the summary states "3" once and each view is told
        // the values match. With 3 and 6 the summary omits the extension and the views get true.
        // An empty list leaves min at Integer.MAX_VALUE and max at 0, so they differ and no
        // extension text appears.
        boolean singleCompany = promoDefinitions.isSingleCompany();
        int maxValidityExtens = 0;
        int minValidityExtens = Integer.MAX_VALUE;
        for (PromoDepositDefinitionData promoDeposit : promoDefinitions) {
            if (promoDeposit.MoneyBoxCashValidityExtens < minValidityExtens) {
                minValidityExtens = promoDeposit.MoneyBoxCashValidityExtens;
            }
            if (promoDeposit.MoneyBoxCashValidityExtens > maxValidityExtens) {
                maxValidityExtens = promoDeposit.MoneyBoxCashValidityExtens;
            }
        }
        // The extension part ends with a space so the company part can follow it. The company part
        // needs a single-company list with at least one entry, because it reads the first offer's
        // brand name.
        summaryText.setText(
                (maxValidityExtens != minValidityExtens ? "" : getString(R.string.promo_validity_extension, Integer.toString(maxValidityExtens)) + " ")
                        + (singleCompany && promoDefinitions.size() > 0 ? getString(R.string.promo_company_info, promoDefinitions.get(0).ObjCompanyBrandName) : "")
        );
        // Hides the summary when both parts came out empty, for example when extensions differ and
        // the offers span several companies.
        summaryText.setVisibility(TextUtils.isEmpty(summaryText.getText()) ? View.GONE : View.VISIBLE);
        // Clearing the container lets a repeated data-ready call rebuild the groups instead of
        // appending more.
        promoContainer.removeAllViews();
        for (PromoDepositDefinitionDataList group : promoDefinitions.splitByObjCompanyId()) {
            LinearLayout groupLayout = new LinearLayout(this);
            groupLayout.setOrientation(LinearLayout.VERTICAL);
            // Group titles appear only when the offers span several companies. For a single
            // company, the summary already names the brand when the list is non-empty.
            if (!singleCompany) {
                TextView groupTitle = new TextView(this, null, 0, UiConstants.group_title);
                groupTitle.setText(group.get(0).ObjCompanyBrandName);
                groupLayout.addView(groupTitle);
                // A view has layout params only after addView, so the title is added before its
                // left margin is set. The cast holds because the parent is a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) groupTitle.getLayoutParams();
                params.leftMargin = (int) getResources().getDimension(R.dimen.default_margin);
                groupTitle.setLayoutParams(params);
            }
            for (PromoDepositDefinitionData promoDefinition : group) {
                PromoDepositView promoView = new PromoDepositView(this);
                promoView.setOnPromoRechargeActionListener(new PromoDepositView.PromoRechargeActionListener() {

                    @Override
                    public void onRechargeAction(PromoDepositDefinitionData promoDefinition) {
                        MoneyBoxSelectPaymentMethodActivity.start(MoneyBoxPromoListActivity.this, 204, promoDefinition.DepositAmount, promoDefinition);
                    }

                });
                groupLayout.addView(promoView);
                // bind gets the company data looked up by the offer's ObjCompanyId and the flag
                // saying whether the extensions differ across offers.
                promoView.bind(promoDefinition, getCompanyDataAt(promoDefinition.ObjCompanyId), maxValidityExtens != minValidityExtens);
            }
            promoContainer.addView(groupLayout);
            // The params exist only after the group has been added to promoContainer. The cast
            // holds because that container is a LinearLayout.
            ViewGroup.LayoutParams subParams = groupLayout.getLayoutParams();
            ((LinearLayout.LayoutParams) subParams).topMargin = (int) getResources().getDimension(R.dimen.default_margin);
            subParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            subParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            groupLayout.setLayoutParams(subParams);
        }
    }

// ################################# LAYOUT SETUP #################################

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_money_box_promo_list);
        createToolbar(R.id.toolbar, getString(R.string.promo_list_title), null, getBackgroundColor(), true, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        promoContainer = (LinearLayout) findViewById(R.id.promo_container);
        summaryText = (TextView) findViewById(R.id.promo_summary_text);

        // The extra is cast to a raw ArrayList and copied into a new
        // PromoDepositDefinitionDataList, which onSelneRiaDataReady reads later.
        promoDefinitions = new PromoDepositDefinitionDataList();
        promoDefinitions.addAll((ArrayList) getIntent().getSerializableExtra("PROMO_DEPOSIT_DEFINITIONS"));
    }

// ################################# LAYOUT EVENTS #################################

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(R.id.progress_layout);
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

// ################################# REST OF THE WORLD #################################

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 204 is the code used when opening the payment method picker. An OK result closes this
        // list, and anything else falls through to the base class.
        if (resultCode == Activity.RESULT_OK && requestCode == 204) {
            supportFinishAfterTransition();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
