/*
 * Shows at most one personal and one company payment card, each with add and remove buttons and a
 * status line, and keeps them current by polling the server. setData picks the cards out of the
 * payment list, fills the views and schedules the next poll. scheduleRefresh runs refreshPayments
 * five seconds later, and refreshPayments fetches the list and feeds it back into setData, so
 * polling forms a loop until pause is called. Removing a card sends a delete request and, on
 * success, redraws locally with only the remaining card. Adding a personal card goes straight to
 * the AddCardListener, while a company card first needs invoice data saved through an
 * InvoiceFragment.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cooltechworks.creditcarddesign.CreditCardView;

import java.util.ArrayList;
import java.util.Date;

import app.history.tasks.RequestEngine;
import app.util.DateUtils;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.fragments.InvoiceFragment;
import pl.cysavo.pda.android.shared.activities.ProgressActivity;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;

public class PaymentCardsView extends RegisterFormView {
    /**
     * Called with PersonalCreditCard straight from its add button, and with CompanyCreditCard only
     * after the invoice data has been saved.
     */
    public interface AddCardListener {
        public void onCardTypeSelected(ClientPaymentData.Types cardType);
    }

    /**
     * The user last shown by setData; the remove handlers pass it back into setData so the redraw
     * keeps the same holder name. It starts as an empty object, so a value exists even before any
     * data arrives.
     */
    protected SelneRiaUserData
            paymentUser = new SelneRiaUserData();

    protected SelneRiaUserData userData;
    /**
     * These view fields are filled by bindViews, which the superclass constructor calls before
     * this class's field initializers run. They must therefore stay without initializers, or the
     * bound views would be overwritten with null.
     */
    private CreditCardView
            personalCard,
            companyCard;
    private Button
            addPersonalCardButton,
            addCompanyCardButton,
            removePersonalCardButton,
            removeCompanyCardButton;
    private TextView
            personalStatusText,
            companyStatusText;
    private ViewGroup
            personalContainer,
            companyContainer;

    /**
     * The card shown for each type, or null when that slot offers an add button; both are reset
     * and picked again on every setData.
     */
    private ClientPaymentData
            companyPayment = null,
            personalPayment = null;

    protected long changeMask = 0;
    /**
     * requestTime is stamped when a poll request is sent and lastLoadTime when bind loads data; a
     * poll reply is applied only if its request was sent after the last bind.
     */
    protected Date requestTime = null;
    protected Date lastLoadTime = null;
    /**
     * refreshScheduled keeps at most one delayed poll pending; paused stops new polls and makes
     * replies still in flight be dropped.
     */
    private boolean refreshScheduled = false;
    private boolean paused = false;

    /**
     * Must be set through setParentActivity before a removal is confirmed, because the delete flow
     * shows and hides its progress through it.
     */
    protected ProgressActivity parentActivity;
    protected AddCardListener addCardListener;

    public PaymentCardsView(Context context) {
        super(context);
    }

    @Override
    public boolean isCardFormEnabled() {
        return true;
    }

    @Override
    protected void setIsUpdateModeInner(boolean updateMode) {

    }

    private void notifyCardAdded(ClientPaymentData.Types cardType) {
        // There is no null check, so setOnAddCreditCardListener must have been called before
        // either add flow reaches this point, or the click ends in a NullPointerException.
        addCardListener.onCardTypeSelected(cardType);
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
    public void onDataReady(RegisterData data) {

    }

    /**
     * One poll step. Without a current user, no request is sent and another try is scheduled.
     * Polling continues through setData, which reschedules at its end, or after a failed request,
     * which schedules another try. A response that is ignored schedules nothing further here.
     */
    private void refreshPayments() {
        if (SelneRiaEngine.hasCurrentUser()) {
            // Stamped just before sending so onSuccess can compare it with lastLoadTime; e.g. a
            // request sent at t=0 s whose reply arrives after a bind at t=2 s is discarded.
            requestTime = DateUtils.now();
            SelneRiaEngine.getPaymentData(new RequestEngine.Callback<ClientPaymentDataList>() {
                @Override
                public void onSuccess(ClientPaymentDataList data) {
                    // While paused the fresh list is dropped and setData is skipped; polling
                    // resumes only through scheduleRefresh, which also clears paused.
                    if (paused) return;

                    // lastLoadTime stays null until bind runs, so before the first bind every
                    // reply is applied.
                    if (lastLoadTime == null || requestTime.getTime() > lastLoadTime.getTime())
                        setData(SelneRiaEngine.getCurrentUser(), data);
                }

                @Override
                public void onError(int errorCode) {
                    // A failed poll is retried after the usual five second delay unless paused.
                    if (!paused) scheduleRefresh();
                }

                @Override
                public void onFinished() {

                }
            });
        } else if (!paused) {
            // With no user yet, wait another five seconds and try again.
            scheduleRefresh();
        }
    }

    @Override
    protected void bindViews(View view) {
        addPersonalCardButton = view.findViewById(R.id.addPersonalCardButton);
        addPersonalCardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                notifyCardAdded(ClientPaymentData.Types.PersonalCreditCard);
            }
        });

        removePersonalCardButton = view.findViewById(R.id.removePersonalCardButton);
        removePersonalCardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DialogUtils.showMessageDialog(getContext(), R.string.confirmRemoveCard, new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        // personalPayment is read when the user confirms, not when the dialog
                        // opened; a setData in between may have changed or cleared it, and with no
                        // card nothing is sent.
                        if (personalPayment != null) {
                            parentActivity.showProgress();
                            SelneRiaEngine.deleteCreditCard(personalPayment.PaymentId, new RequestEngine.Callback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    // Rather than refetching, the list is rebuilt from the company
                                    // card still held, so the view redraws at once with only that
                                    // card; this setData also queues the next poll unless paused.
                                    ArrayList<ClientPaymentData> payments = new ArrayList<>();
                                    if (companyPayment != null) {
                                        payments.add(companyPayment);
                                    }

                                    setData(paymentUser, payments);

                                    Context c = getContext();
                                    if (c != null) {
                                        Toast.makeText(c, R.string.cardRemoved, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(int errorCode) {
                                    // Casts the view's context to Activity, so this view must be
                                    // created with an Activity context.
                                    ErrorCodeHelper.showError((Activity) getContext(), errorCode);
                                }

                                @Override
                                public void onFinished() {
                                    // The progress shown before the request is hidden here rather
                                    // than in onSuccess or onError.
                                    parentActivity.hideProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        });

        addCompanyCardButton = view.findViewById(R.id.addCompanyCardButton);
        addCompanyCardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new InvoiceFragment is created on each click and seeded with the user from the
                // last setData; userData is null until setData has run.
                final InvoiceFragment invoiceFragment = new InvoiceFragment();
                invoiceFragment.setUserData(userData);
                invoiceFragment.setChoiceListener(new AsyncDialogFragment.ChoiceListener() {
                    @Override
                    public void onConfirmed(final AsyncDialogFragment fragment) {
                        fragment.showLoading(null);

                        // Saves only the invoice part of the edited user, chosen by the Invoice
                        // data type value; no card is created here.
                        SelneRiaEngine.updateUser(((InvoiceFragment) fragment).getUserData(), SelneRiaUserData.DataType.Invoice.getValue(), new RequestEngine.Callback<SelneRiaUserData>() {
                            @Override
                            public void onError(int errorCode) {
                                // Each callback first checks that the hosting Activity exists and
                                // is not finishing, so no dialog or fragment call is made on a
                                // closing screen.
                                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                                    ErrorCodeHelper.showError((Activity) getContext(), errorCode);
                                }
                            }

                            @Override
                            public void onFinished() {
                                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                                    fragment.hideLoading(null);
                                    // dismissAllowingStateLoss is used because the reply may
                                    // arrive after the Activity saved its state, where a plain
                                    // dismiss would throw.
                                    fragment.dismissAllowingStateLoss();
                                }
                            }

                            @Override
                            public void onSuccess(SelneRiaUserData data) {
                                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                                    // The listener hears about the company card only after a
                                    // successful save; onError shows the error and notifies
                                    // nobody.
                                    notifyCardAdded(ClientPaymentData.Types.CompanyCreditCard);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancelled(AsyncDialogFragment fragment) {
                        // Cancelling closes the dialog without saving anything.
                        fragment.dismiss();
                    }

                    @Override
                    public void onDismissed(AsyncDialogFragment fragment) {

                    }
                });

                // Requires setContainer to have been called, since the fragment manager comes from
                // the FormContainer.
                invoiceFragment.show(container.getSupportFragmentManager(), "InvoiceEditableFragment");
            }
        });

        removeCompanyCardButton = view.findViewById(R.id.removeCompanyCardButton);
        removeCompanyCardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DialogUtils.showMessageDialog(getContext(), R.string.confirmRemoveCard, new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        if (companyPayment == null) return;
                        parentActivity.showProgress();

                        SelneRiaEngine.deleteCreditCard(companyPayment.PaymentId, new RequestEngine.Callback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                // Mirrors the personal removal: the personal card, if any, is kept
                                // in the rebuilt list and the view redraws with only that card.
                                ArrayList<ClientPaymentData> payments = new ArrayList<>();
                                if (personalPayment != null) {
                                    payments.add(personalPayment);
                                }

                                setData(paymentUser, payments);

                                Context c = getContext();
                                if (c != null) {
                                    Toast.makeText(c, R.string.cardRemoved, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                ErrorCodeHelper.showError((Activity) getContext(), errorCode);
                            }

                            @Override
                            public void onFinished() {
                                parentActivity.hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        });

        personalContainer = view.findViewById(R.id.personalCardContainer);
        // Each slot is hidden entirely when the application does not allow that card type; the
        // card widget itself stays hidden until setData finds a card.
        personalContainer.setVisibility(!SelneRiaApplication.getInstance().canAddPrivateCard2() ? View.GONE : View.VISIBLE);
        personalCard = view.findViewById(R.id.personalCardView);
        personalCard.setVisibility(View.GONE);
        personalStatusText = view.findViewById(R.id.personalCardStatus);

        companyContainer = view.findViewById(R.id.companyCardContainer);
        companyContainer.setVisibility(!SelneRiaApplication.getInstance().canAddCompanyCard2() ? View.GONE : View.VISIBLE);
        companyCard = view.findViewById(R.id.companyCardView);
        companyCard.setVisibility(View.GONE);
        companyStatusText = view.findViewById(R.id.companyCardStatus);
    }

    @Override
    public long getDataChangeMask() {
        return changeMask;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.paymentCardsLayout;
    }

    @Override
    public void bind(RegisterData data, Object creditCards, Bundle savedInstanceState) {
        // Stamped before setData so that refreshPayments rejects replies to requests sent before
        // this bind.
        lastLoadTime = DateUtils.now();
        setData(data, creditCards);
        onDataReady(data);
    }

    @Override
    public void setData(RegisterData data, final Object creditCards) {
        super.setData(data, creditCards);

        // Null data also fails this check, so callers must always pass an SelneRiaUserData.
        if (!(data instanceof SelneRiaUserData)) {
            throw new RuntimeException("userData must be of type SelneRiaUserData");
        }

        SelneRiaUserData user = (SelneRiaUserData)data;
        userData = user;
        personalPayment = null;
        companyPayment = null;

        // creditCards must be null or an ArrayList of ClientPaymentData; null leaves both slots
        // empty, so both add buttons show.
        ArrayList<ClientPaymentData> allPayments = (ArrayList<ClientPaymentData>)creditCards;
        if (allPayments != null) {
            // Entries of any other Kind are ignored, an entry that is neither personal nor company
            // is skipped, and when several entries match the same type the last one wins.
            for(ClientPaymentData p:allPayments) {
                if (p.Kind == ClientPaymentData.Kinds.Real.getValue() ||
                    p.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue() ||
                    p.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentNonService.getValue()) {
                    if (p.isPersonal()) {
                        personalPayment = p;
                    } else if (p.isCompany()) {
                        companyPayment = p;
                    }
                }
            }
        }

        if (data != null) {
            // Remembered for the remove handlers, which redraw with this same user.
            paymentUser = user;
            if (companyPayment != null) {
                companyCard.setCardHolderName(data.Name + " " + data.Surname);
                companyCard.setCardExpiry(companyPayment.getExpirationDateString());
                companyCard.setCardNumber(companyPayment.CardNumber);
                companyCard.setVisibility(View.VISIBLE);
                removeCompanyCardButton.setVisibility(View.VISIBLE);
                addCompanyCardButton.setVisibility(View.GONE);

                // CardStatus 1 shows no status line; 0 shows the zero message, and any other
                // value, e.g. 2 or -1, shows the other message.
                if (companyPayment.CardStatus == 1) {
                    companyStatusText.setVisibility(View.GONE);
                } else {
                    companyStatusText.setVisibility(View.VISIBLE);
                    companyStatusText.setText(companyPayment.CardStatus == 0 ? R.string.cardStatusZeroMessage : R.string.cardStatusOtherMessage);
                }
            } else {
                companyCard.setVisibility(View.GONE);
                removeCompanyCardButton.setVisibility(View.GONE);
                addCompanyCardButton.setVisibility(View.VISIBLE);
                companyStatusText.setVisibility(View.GONE);
            }

            // Same filling and status rules as the company slot, applied to the personal card
            // widgets.
            if (personalPayment != null) {
                personalCard.setCardHolderName(data.Name + " " + data.Surname);
                personalCard.setCardExpiry(personalPayment.getExpirationDateString());
                personalCard.setCardNumber(personalPayment.CardNumber);
                personalCard.setVisibility(View.VISIBLE);
                removePersonalCardButton.setVisibility(View.VISIBLE);
                addPersonalCardButton.setVisibility(View.GONE);

                if (personalPayment.CardStatus == 1) {
                    personalStatusText.setVisibility(View.GONE);
                } else {
                    personalStatusText.setVisibility(View.VISIBLE);
                    personalStatusText.setText(personalPayment.CardStatus == 0 ? R.string.cardStatusZeroMessage : R.string.cardStatusOtherMessage);
                }
            } else {
                personalCard.setVisibility(View.GONE);
                removePersonalCardButton.setVisibility(View.GONE);
                addPersonalCardButton.setVisibility(View.VISIBLE);
                personalStatusText.setVisibility(View.GONE);
            }
        }

        // Every setData, whether from bind, a poll or a removal, queues the next poll unless
        // paused, which keeps the poll loop going.
        if (!paused) scheduleRefresh();
    }

    public void setOnAddCreditCardListener(AddCardListener listener) {
        addCardListener = listener;
    }

    public void setParentActivity(ProgressActivity activity) {
        parentActivity = activity;
    }

    // reloads the payment data after 5 seconds unless paused or already scheduled
    public void scheduleRefresh() {
        // Clearing paused here makes this call the way polling resumes after pause. Nothing is
        // scheduled once the hosting Activity is finishing, which ends the loop.
        paused = false;
        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
            if (!refreshScheduled) {
                // Set before scheduling so repeated calls within the five seconds add no second
                // pending poll.
                refreshScheduled = true;
                DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                    @Override
                    public void delayedMethodToCall() {
                        // Cleared before polling so the setData that the reply triggers can
                        // schedule the next round.
                        refreshScheduled = false;
                        // A pause during the wait cancels this poll, although the delayed call
                        // itself still fires.
                        if (!paused) refreshPayments();
                    }
                }, 5000);
            }
        }
    }

    public void pause() {
        // Only sets the flag: a pending delayed call still fires but skips the poll, and a reply
        // in flight is dropped.
        paused = true;
    }
}
