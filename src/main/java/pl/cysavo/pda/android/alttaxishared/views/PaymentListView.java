/*
 * Shows the user's real payment cards and keeps them current by polling. setData needs
 * SelneRiaUserData: it rebuilds one CreditCardPaymentView per payment of the Real kind and
 * schedules a refresh. After 5 seconds the refresh calls loadPayments, which fetches the data and
 * passes it back into setData, so the loop continues. requestTime and lastLoadedTime drop
 * responses older than the last one applied. onConfirm deletes a card, then reloads the list and
 * notifies the container.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import app.history.tasks.RequestEngine;
import app.util.DateUtils;
import app.util.DelayedCalls;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;

public class PaymentListView extends RegisterFormView implements CreditCardPaymentView.CardActionListener {
    // parts
    protected SelneRiaUserData userData = new SelneRiaUserData();

    /**
     * Returned as is by getDataChangeMask; it starts at 0.
     */
    protected long dataChangeMask = 0;
    /**
     * The list last passed to setData, including kinds that are not shown.
     */
    protected ArrayList<ClientPaymentData> payments;

    // fields
    private ViewGroup paymentsContainer;
    private Button addCardButton;

    // callbacks
    protected OnAddCreditCardListener addCreditCardListener;

    // timer stuff
    protected Date requestTime = null;
    /**
     * Start time of the newest request whose response was applied.
     */
    protected Date lastLoadedTime = null;
    /**
     * Ensures at most one delayed refresh is pending at a time.
     */
    private boolean refreshScheduled = false;
    private boolean refreshDisabled = false;

    public PaymentListView(Context context) {
            super(context);
    }

    /**
     * Needs setOnAddCreditCardListener to have been called first.
     */
    private void notifyAddCreditCard() {
            addCreditCardListener.onAddCreditCard();
    }

    private void loadPayments() {
        if(SelneRiaEngine.hasCurrentUser()) {
            // Each request keeps its own start time for onSuccess to compare. For example, if the
            // responses to requests from t=10 s and t=15 s arrive in reverse order, the 15 s data
            // sets lastLoadedTime and the 10 s data is dropped.
            final Date thisRequestTime = DateUtils.now();
            requestTime = thisRequestTime;

            SelneRiaEngine.getPaymentData(new RequestEngine.Callback<ClientPaymentDataList>() {
                @Override
                public void onError(int error_code) {
                    // An error retries through the 5 second timer rather than right away.
                    if (!refreshDisabled) {
                        scheduleRefresh();
                    }
                }

                @Override
                public void onSuccess(ClientPaymentDataList data) {
                    // NOTE: don't update payments if we have canceled the timer
                    if(!refreshDisabled && (lastLoadedTime == null || thisRequestTime.getTime() > lastLoadedTime.getTime())) {
                        lastLoadedTime = thisRequestTime;
                        // setData schedules the next refresh, so each applied success keeps the
                        // polling going.
                        setData(SelneRiaEngine.getCurrentUser(), data);
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        }
        else if (!refreshDisabled) {
            // With no current user yet, polling continues until one appears.
            scheduleRefresh();
        }
    }

    /**
     * Called by a CreditCardPaymentView after a deletion is confirmed; the loading state shown
     * here is hidden in onFinished.
     */
    @Override
    public void onConfirm(ClientPaymentData data) {
        container.showLoading(null);
        SelneRiaEngine.deleteCreditCard(data.PaymentId, new RequestEngine.Callback<Boolean>() {

            @Override
            public void onSuccess(Boolean bRet) {
                // Each callback does nothing once the container is finishing, so no UI is touched
                // after it closes.
                if (container.isFinishing()) {
                    return;
                }

                // A false result skips the reload, the toast and onDataChanged.
                if (!bRet) {
                    return;
                }
                loadPayments();

                if (getContext() != null) {
                    Toast toast = Toast.makeText(getContext(), R.string.credit_card_deleted, Toast.LENGTH_LONG);
                    toast.show();
                }

                container.onDataChanged();
            }

            @Override
            public void onError(int errorCode) {
                if (container.isFinishing()) {
                    return;
                }

                // Requires the view's context to be an Activity.
                ErrorCodeHelper.showError((Activity) getContext(), errorCode);
            }

            @Override
            public void onFinished() {
                if (container.isFinishing()) {
                    return;
                }

                container.hideLoading(null);
            }
        });
    }

    @Override
    protected void bindViews(View rootView) {
        paymentsContainer = (ViewGroup) rootView.findViewById(R.id.payments_container);
        addCardButton = (Button) rootView.findViewById(R.id.add_card_button);
        addCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyAddCreditCard();
            }
        });
    }

    @Override
    public void onDataReady(RegisterData registerData) {
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public boolean isClearable() {
        return false;
    }

    @Override
    protected void setIsUpdateModeInner(boolean updateMode) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_payment_list;
    }

    @Override
    public void setData(RegisterData registerData, Object extra) {
        super.setData(registerData, extra);

        // Only SelneRiaUserData is accepted. extra must be an ArrayList of ClientPaymentData or
        // null; the cast is unchecked.
        if(!(registerData instanceof SelneRiaUserData)) {
            throw new RuntimeException("userData must be of type SelneRiaUserData");
        }

        userData = (SelneRiaUserData) registerData;

        // Card views are rebuilt from scratch on every call, so repeated refreshes do not
        // duplicate them.
        paymentsContainer.removeAllViews();
        payments = (ArrayList<ClientPaymentData>) extra;

        if(payments != null) {
            for(ClientPaymentData payment: payments) {
                if(payment.Kind == ClientPaymentData.Kinds.Real.getValue()) {
                    CreditCardPaymentView cardView = new CreditCardPaymentView(getContext());
                    cardView.setListener(this);
                    paymentsContainer.addView(cardView);
                    cardView.bind(userData, payment);
                }
            }
        }

        if(!refreshDisabled) {
            scheduleRefresh();
        }
    }

    @Override
    public long getDataChangeMask() {
        return dataChangeMask;
    }

    public void setOnAddCreditCardListener(OnAddCreditCardListener callback){
            addCreditCardListener =  callback;
    }

    public interface OnAddCreditCardListener {
            public void onAddCreditCard();
    }

    /**
     * Clears refreshDisabled even when it then returns early. It stops when there is no context or
     * the hosting Activity is finishing, and the cast requires the context to be an Activity.
     */
    public void scheduleRefresh() {
        refreshDisabled = false;

        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
            return;
        }

        if(!refreshScheduled) {
                refreshScheduled = true;
                // The delay is 5*1000L, which is 5000 ms.
                DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                    @Override
                    public void delayedMethodToCall() {
                        // The flag is cleared before loading so that the next setData or error can
                        // schedule another refresh.
                        refreshScheduled = false;
                        if(!refreshDisabled) {
                            loadPayments();
                        }
                    }
                }, 5*1000L);
        }
    }

    @Override
    public boolean isCardFormEnabled() {
        return true;
    }

}
