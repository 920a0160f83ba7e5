/*
 * Shows the user's money box deposits from the last six months, split into deposits with money
 * left and fully used ones. setupContent binds the views. onSelneRiaDataReady shows progress and
 * requests the history, and a successful response goes to showTransactions, which partitions and
 * sorts the deposits and gives each RecyclerView its own adapter. Progress is hidden in
 * onFinished.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.MoneyBoxTransactionAdapter;
import app.selneria.engine.SelneRiaEngine;
import app.controller.BaseController;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.util.DateUtils;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientMoneyBoxDepositTransaction;
import pl.cysavo.pda.android.alttaxishared.data.ClientMoneyBoxDepositTransactionList;
import pl.cysavo.pda.android.shared.tools.ScrollLinearLayoutManager;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class MoneyBoxRechargeHistoryActivity extends BaseSelneRiaActivity {

    private TextView emptyText;
    private TextView usedDepositsTitle;

    private RecyclerView activeDepositsRecycler;
    private RecyclerView usedDepositsRecycler;

// ################################# ACTIVITY INIT #################################

    @Override
    protected BaseController createTripManager() {
        // Returns no controller; the history is fetched directly through SelneRiaEngine.
        return null;
    }

    public static void start(Activity parent) {
        parent.startActivity(new Intent(parent, MoneyBoxRechargeHistoryActivity.class));
    }

// ################################# ALL DATA READY #################################

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean fromCache) {
        showProgress();
        // The range runs from six months before the start of today up to the start of tomorrow, so
        // the whole of today is included.
        SelneRiaEngine.getMoneyBoxDepositHistory(
                DateUtils.addMonths(DateUtils.getTodayStart(), -6),
                DateUtils.addDays(DateUtils.getTodayStart(), 1),
                new RequestCallback<ClientMoneyBoxDepositTransactionList>() {

                    @Override
                    public void onError(int errorCode) {
                        // An error only shows a message. The lists keep what they had, and
                        // progress is still hidden through onFinished.
                        showMessage(errorCode);
                    }

                    @Override
                    public void onFinished() {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(ClientMoneyBoxDepositTransactionList transactions) {
                        showTransactions(transactions);
                    }

                }
        );
    }

// ################################# LAYOUT SETUP #################################

    private void showTransactions(ClientMoneyBoxDepositTransactionList transactions) {
        activeDepositsRecycler.setLayoutManager(new ScrollLinearLayoutManager(this, false));
        usedDepositsRecycler.setLayoutManager(new ScrollLinearLayoutManager(this, false));
        ClientMoneyBoxDepositTransactionList activeDeposits = new ClientMoneyBoxDepositTransactionList();
        ClientMoneyBoxDepositTransactionList usedDeposits = new ClientMoneyBoxDepositTransactionList();
        for (ClientMoneyBoxDepositTransaction transaction : transactions) {
            // A positive RemainingAmount marks a deposit as active. Zero, or any negative value,
            // sends it to the used list.
            if (transaction.RemainingAmount > 0) {
                activeDeposits.add(transaction);
            } else {
                usedDeposits.add(transaction);
            }
        }
        // Negating compareTo reverses the ascending order, so the newest Timestamp comes first.
        // For example, deposits from day 3 and day 10 list day 10 on top.
        Collections.sort(activeDeposits, new Comparator<ClientMoneyBoxDepositTransaction>() {

            @Override
            public int compare(ClientMoneyBoxDepositTransaction lhs, ClientMoneyBoxDepositTransaction rhs) {
                return -lhs.Timestamp.compareTo(rhs.Timestamp);
            }

        });
        Collections.sort(usedDeposits, new Comparator<ClientMoneyBoxDepositTransaction>() {

            @Override
            public int compare(ClientMoneyBoxDepositTransaction lhs, ClientMoneyBoxDepositTransaction rhs) {
                return -lhs.Timestamp.compareTo(rhs.Timestamp);
            }

        });
        MoneyBoxTransactionAdapter activeTransactionAdapter = new MoneyBoxTransactionAdapter(this, activeDeposits, null);
        activeDepositsRecycler.setAdapter(activeTransactionAdapter);
        MoneyBoxTransactionAdapter usedTransactionAdapter = new MoneyBoxTransactionAdapter(this, usedDeposits, null);
        usedDepositsRecycler.setAdapter(usedTransactionAdapter);
        // The used-deposits title shows only when at least one deposit is used up. The empty text
        // checks the whole response, so it appears only when nothing at all came back.
        usedDepositsTitle.setVisibility(usedDeposits.size() > 0 ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(transactions.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_money_box_recharge_history);
        createToolbar(R.id.toolbar, getString(R.string.recharge_history_title), null, getAccentColor(), true, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        emptyText = (TextView) findViewById(R.id.empty_text);

        activeDepositsRecycler = (RecyclerView) findViewById(R.id.active_deposits_list);
        usedDepositsRecycler = (RecyclerView) findViewById(R.id.used_deposits_list);

        usedDepositsTitle = (TextView) findViewById(R.id.used_deposits_title);
    }

// ################################# LAYOUT EVENTS #################################

    @Override
    public ProgressLayout getProgressLayout() {
        // Finds the view by id on each call instead of keeping it in a field.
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

}
