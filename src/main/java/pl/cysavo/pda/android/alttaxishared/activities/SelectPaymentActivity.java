/*
 * Lets the user pick how to pay for an order and returns that choice to the calling activity as an
 * activity result. start passes the company id, and setupContent reads it and binds the views.
 * When onSelneRiaDataReady fires, loadPayments fetches the payment list and then the wallet, and
 * showPayments splits the payments by Kind into three lists. A tap on an item goes through
 * PaymentSelectionListener, which either shows a dialog or ends the screen with RESULT_OK, while
 * back ends it with RESULT_CANCELED. Both results carry the wallet only when hasMoneyBoxBalance
 * allows it, and the wallet switch state lives in AppPreferences.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.PaymentAdapter;
import app.controller.RentFlow.RentFlowHost;
import app.selneria.engine.SelneRiaEngine;
import app.selneria.engine.SelneRiaEngine.UserReadyCallback;
import app.prefs.AppPreferences;
import app.ui.list2.UndoableListAdapter.ItemListener;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;
import app.history.tasks.RequestEngine.Callback;
import app.util.DialogUtils;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Wybór typu płatności.
 */
public class SelectPaymentActivity extends BaseOrderActivity implements RentFlowHost {

    /**
     * Id firmy.
     */
	private int companyId;
	
	/**
	 * Saldo w portfelu.
	 */
	private MultiMoneyBox moneyBox;

    /**
     * Etykieta z saldem.
     */
    private TextView balanceText;

    /**
     * Obszar salda.
     */
    private ViewGroup balanceLayout;

    /**
     * Wybór użycia portfela.
     */
	private Switch moneyBoxSwitch;
	
	/**
	 * Obszar płatności rzeczywistych.
	 */
    private ViewGroup realPaymentsLayout;

    /**
     * Obszar wyświetlany przy braku płatności rzeczywistych.
     */
	private ViewGroup noRealPaymentsLayout;
	
	/**
	 * Lista płatności rzeczywistych.
	 */
	private RecyclerView realPaymentsList;
	
	/**
	 * Etykieta listy płatności z opcją "opłata później".
	 */
	private TextView laterInvoicesTitle;
	
	/**
	 * Lista płatności opłata później.
	 */
	private RecyclerView laterInvoicesList;

	/**
	 * Etykieta listy płatności poza usługą.
	 */
	private TextView noServiceTitle;
	
	/**
	 * Lista płatności poza usługą.
	 */
	private RecyclerView noServiceList;

    /**
     * Obsługa wyboru płatności z listy.
     * @see PaymentAdapter
     */
    private class PaymentSelectionListener implements ItemListener<ClientPaymentData> {
    	
        /**
         * Plain clicks do nothing here; the choice arrives through onSelectionChanged below.
         */
        @Override public void onItemClick(UndoableViewHolder<ClientPaymentData> viewHolder, ClientPaymentData item, int position) {
		}

        /**
         * The item acted on arrives as oldItem, and the checks run in order. A non-selectable
         * item, such as the "pay later" placeholder built in loadPayments, only shows the info
         * dialog. A selectable but inactive one shows its own error text. Only an active,
         * selectable item closes the screen with that payment.
         */
        @Override public void onSelectionChanged(UndoableViewHolder<ClientPaymentData> viewHolder, ClientPaymentData oldItem, ClientPaymentData newItem) {
        	if (!oldItem.isSelectable) {
	        	showInfoDialog();
        	}
        	else if (!oldItem.isActive()) {
	        	showErrorDialog(oldItem.getError(SelectPaymentActivity.this));
        	}
        	else {
	        	finishWithPayment(oldItem);
        	}
        }
        
        @Override public void onItemRemoved(UndoableViewHolder<ClientPaymentData> viewHolder, ClientPaymentData item, int position) {
		}
        
        @Override public void onItemSwapped(ClientPaymentData fromItem, ClientPaymentData toItem) {
		}
        
        @Override public boolean isUndoEnabled() {
        	return false;
        }
    }
    
    /**
     * Uruchamia aktywność z wybórem typu płatności.
     * @param parentActivity Macierzysta aktywność.
     * @param resultReqCode Kod wyniku.
     * @param companyId Id firmy.
     */
    public static void start(Activity parentActivity, int resultReqCode, int companyId) {
        // The options bundle is empty, and the caller gets the result under resultReqCode in its
        // onActivityResult.
        Bundle options = new Bundle();
        Intent intent = new Intent(parentActivity, SelectPaymentActivity.class);
        // setupContent reads this back with 0 as the default when the extra is missing.
        intent.putExtra("COMPANY_ID_REQUEST_KEY", companyId);
        parentActivity.startActivityForResult(intent, resultReqCode, options);
    }
    
    /**
     * These overrides tell the base class that this screen uses no object data, needs no location
     * and provides no overlay container.
     */
    @Override protected boolean usesObjData() {
    	return false;
    }
    
    @Override protected boolean isLocationRequired() {
    	return false;
    }
    
    @Override protected FrameLayout getOverlayContainer() {
    	return null;
    }
    
    // Metoda zakończenia aktywności z rezultatem.
    private void finishCancelled() {
    	final Intent result = new Intent();
    	// The wallet goes back only when the switch is on, the wallet has been loaded and its
    	// balance for the company is above zero; otherwise the extra is null.
    	result.putExtra("MONEY_BOX_RESULT_KEY", hasMoneyBoxBalance() ? moneyBox : null);
        this.setResult(Activity.RESULT_CANCELED, result);
        this.supportFinishAfterTransition();
    }
    
    // Metoda wyboru wskazanej płatności.
    private void finishWithPayment(ClientPaymentData payment) {
        final Intent result = new Intent();
        // The payment is sent next to the wallet extra, which follows the same rule as in
        // finishCancelled.
        result.putExtra("PAYMENT_DATA_RESULT_KEY", payment);
        result.putExtra("MONEY_BOX_RESULT_KEY", hasMoneyBoxBalance() ? moneyBox : null);
        this.setResult(Activity.RESULT_OK, result);
        this.supportFinishAfterTransition();
    }
    
    @Override protected void setupContent(Bundle savedInstanceState) {
    	final Intent intent = getIntent();
        // companyId is set before super.setupContent, so it is already available while the base
        // setup runs.
        companyId = intent.getIntExtra("COMPANY_ID_REQUEST_KEY", 0);
    	super.setupContent(savedInstanceState);
    	
    	// The layout must be inflated before the findViewById lookups below, or they return null.
    	setContentView(R.layout.activitySelectPayment);
    	
        // Toolbar:
    	createToolbar(R.id.toolbar, getString(R.string.selectPaymentTitle), null, getToolbarNavigationIcon(), false, null, new View.OnClickListener() {
        	@Override public void onClick(View view) {
        		onBackPressed();
        	}
        });
        
        final TextView title = (TextView)findViewById(R.id.paymentTitle);
        
        // Lista płatności:
        realPaymentsList = (RecyclerView)findViewById(R.id.realPaymentsList);
        realPaymentsLayout = (ViewGroup)findViewById(R.id.realPaymentsLayout);
        noRealPaymentsLayout = (ViewGroup)findViewById(R.id.noRealPaymentsLayout);
        
        final ViewGroup rentButton = (ViewGroup)findViewById(R.id.rentButton);
        rentButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				openRentFlow(true);
			}
		});
        
        // Portfel:
        balanceLayout = (ViewGroup)findViewById(R.id.balanceLayout);
        balanceText = (TextView)findViewById(R.id.balanceText);
        moneyBoxSwitch = (Switch)findViewById(R.id.moneyBoxSwitch);
        moneyBoxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Saves only on a real change. The setChecked call in onSelneRiaDataReady passes
				// the stored value, so it triggers no write.
				if (AppPreferences.getInstance().isMoneyBoxEnabled() != isChecked) { 
					AppPreferences.getInstance().setMoneyBoxEnabled(isChecked);
					AppPreferences.getInstance().save();
				}
			}
		});
        
        // Lista płatności opłata później:
        laterInvoicesTitle = (TextView)findViewById(R.id.laterInvoicesTitle);
        laterInvoicesList = (RecyclerView)findViewById(R.id.laterInvoicesList);
        
        // Lista płatności poza usługą:
        noServiceTitle = (TextView)findViewById(R.id.noServiceTitle);
        noServiceList = (RecyclerView)findViewById(R.id.noServiceList);
    }
    
    /**
     * Zwraca obszar z progres bar'em.
     * @return Obszar progres bar'a.
     */
    @Override
    public ProgressLayout getProgressLayout() {
    	
        // The layout is looked up on each call, so this returns null until setContentView has run.
        return (ProgressLayout)findViewById(R.id.progressLayout);
    }

	/**
	 * Each call, whether a reconnect or not, resets the switch from the stored preference and
	 * reloads all three lists from the server.
	 */
	@Override protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean reconnect) {
		moneyBoxSwitch.setChecked(AppPreferences.getInstance().isMoneyBoxEnabled());
		loadPayments();
	}
	
    @Override public boolean isRentScreenActive() {
    	return false;
	}
    
    private void loadPayments() {
    	// The progress indicator stays up across both requests. It is hidden by the outer onError,
    	// or by the inner onFinished once the wallet request ends.
    	showProgress();
    	
    	SelneRiaEngine.getPaymentData(new Callback<ClientPaymentDataList>() {
			
			@Override public void onError(int errorCode) {
				showMessage(errorCode);
				hideProgress();
			}
			
			@Override public void onSuccess(final ClientPaymentDataList payments) {
		    	// Once the activity is finishing, the wallet request is skipped and no views are
		    	// touched.
		    	if (isFinishing()) {
		    		return;
		    	}

		    	// The wallet is requested only after the payments arrive, so showPayments receives
		    	// both together.
		    	SelneRiaEngine.getMoneyBox(new Callback<MultiMoneyBox>() {
					
					@Override public void onError(int errorCode) {
						showMessage(errorCode);
					}
					
					@Override public void onSuccess(MultiMoneyBox moneyBox) {
						// hasLater stays true only when no payment of the later-invoice Kind is
						// found; the loop stops at the first match.
						boolean hasLater = true;
						
						for (ClientPaymentData payment : payments) {
							if (payment.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue()) {
								hasLater = false;
								break;
							}
						}
						
						// Brak płatności "opłata później" - dodanie jej jako niewybieralnej.
						if (hasLater) {
							// Because isSelectable is false, a tap on this entry opens
							// showInfoDialog instead of returning it. For example, a response with
							// two Real payments gets this as a third entry, so the later-invoice
							// section is shown.
							final ClientPaymentData laterPayment = new ClientPaymentData();
							laterPayment.Kind = ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue();
							laterPayment.isSelectable = false;
							laterPayment.SubCompanyFullName = getString(R.string.laterInvoicePayment);
							payments.add(laterPayment);
						}
						
						// The wallet is stored for hasMoneyBoxBalance, which reads it when the
						// screen closes. The callback parameter has the same name, hence the
						// explicit outer this.
						SelectPaymentActivity.this.moneyBox = moneyBox;
						showPayments(payments, moneyBox, companyId);
					}
					
					@Override public void onFinished() {
						hideProgress();
					}
				});
			}
			
			@Override public void onFinished() {
			}
		});
    }
    
    // Metoda wyświetla ewentualne błędy płatności.
    private void showErrorDialog(String error) {
    	// The dialog has a title and an OK button, with null passed as the listener.
    	DialogUtils.showTitledDialogWithButton(this, error, getString(R.string.dialogTitle),
    			getString(R.string.okButton), null);
    }
    
    // Metoda wyświetla ewentualne informacje o płatnościach.
    private void showInfoDialog() {
    	// Linkify.ALL makes any web, email, phone or map address in the message clickable before
    	// it is shown in the link dialog.
    	final SpannableString msg = new SpannableString(getString(R.string.laterInvoiceInfo));
		Linkify.addLinks(msg, Linkify.ALL);
    	DialogUtils.showLinkDialog(this, msg, getString(R.string.dialogTitle), getString(R.string.okButton), null);
    }

    // Metoda wyświetla dostępne płatności.
    private void showPayments(final ArrayList<ClientPaymentData> paymentList,
    		final MultiMoneyBox moneyBox, int oldCompanyId) {
    	
    	// balance is the wallet amount allowed for oldCompanyId, which is the companyId passed in.
    	// The wallet area shows only when balance is above zero (0.0 hides it, 12.5 shows it), but
    	// the label text is set either way.
    	final double balance = moneyBox.getBalanceAllowedForCompany(oldCompanyId);
    	balanceLayout.setVisibility(balance > 0 ? View.VISIBLE : View.GONE);
    	balanceText.setText(getString(R.string.moneyBoxBalance, PriceFormatter
    			.formatPrice(moneyBox.getBalanceAllowedForCompany(oldCompanyId))));
    	
    	// An empty list shows a notice, sets up no lists, and cancels the screen when OK is
    	// pressed.
    	if (paymentList.size() == 0) {
	    	DialogUtils.showTitledDialog(this, R.string.noPayments, R.string.dialogTitle, R.string.okButton, new DialogUtils.DialogListener() {
				@Override public void onPositive() {
					finishCancelled();
				}
				
				@Override public void onNegative() {
				}
			});
	    	return;
    	}
    	
    	// Płatności rzeczywiste
    	ArrayList<ClientPaymentData> realPayments = new ArrayList<ClientPaymentData>();
		
    	// Each of the three passes keeps a single Kind, so a payment of any other Kind appears in
    	// no list.
    	for (ClientPaymentData payment : paymentList) {
    		if (payment.Kind == ClientPaymentData.Kinds.Real.getValue()) {
    			realPayments.add(payment);
    		}
    	}

        // Each section gets its own adapter and a new PaymentSelectionListener.
        // setSaveEnabled(false) stops the RecyclerView from saving and restoring its own state, so
        // every load rebuilds it from fresh data. With no Real payments, the noRealPaymentsLayout
        // area is shown in place of the list.
        if (realPayments.size() > 0) {
            final PaymentAdapter adapter = new PaymentAdapter(this, SelneRiaEngine.getCurrentUser(), realPayments, new PaymentSelectionListener());
            final LinearLayoutManager manager = new LinearLayoutManager(this);
            realPaymentsList.setLayoutManager(manager);
            realPaymentsList.setSaveEnabled(false);
            realPaymentsList.setAdapter(adapter);

            realPaymentsLayout.setVisibility(View.VISIBLE);
            noRealPaymentsLayout.setVisibility(View.GONE);
        }
        else {
        	realPaymentsLayout.setVisibility(View.GONE);
        	noRealPaymentsLayout.setVisibility(View.VISIBLE);
        }
    	
    	// Płatności opłata później:
    	ArrayList<ClientPaymentData> laterInvoicePayments = new ArrayList<ClientPaymentData>();
    	
    	for (ClientPaymentData payment : paymentList) {
    		
    		if (payment.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue()) {
    			laterInvoicePayments.add(payment);
    		}
    	}
    	
        // The section title is shown and hidden together with its list.
        if (laterInvoicePayments.size() > 0) {
        	final PaymentAdapter adapter = new PaymentAdapter(this, SelneRiaEngine.getCurrentUser(), laterInvoicePayments, new PaymentSelectionListener());
            final LinearLayoutManager manager = new LinearLayoutManager(this);
        	laterInvoicesList.setLayoutManager(manager);
        	laterInvoicesList.setSaveEnabled(false);
        	laterInvoicesList.setAdapter(adapter);
        	
        	laterInvoicesList.setVisibility(View.VISIBLE);
        	laterInvoicesTitle.setVisibility(View.VISIBLE);
        }
        else {
        	laterInvoicesList.setVisibility(View.GONE);
        	laterInvoicesTitle.setVisibility(View.GONE);
        }
    	
    	// Płatności poza usługą:
    	ArrayList<ClientPaymentData> noServicePayments = new ArrayList<ClientPaymentData>();
    	
    	for (ClientPaymentData payment : paymentList) {
    		
    		if (payment.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue()) {
    			noServicePayments.add(payment);
    		}
    	}
    	
        if (noServicePayments.size() > 0) {
        	final PaymentAdapter adapter = new PaymentAdapter(this, SelneRiaEngine.getCurrentUser(), noServicePayments, new PaymentSelectionListener());
            final LinearLayoutManager manager = new LinearLayoutManager(this);
            noServiceList.setLayoutManager(manager);
            noServiceList.setSaveEnabled(false);
            noServiceList.setAdapter(adapter);
            
            noServiceList.setVisibility(View.VISIBLE);
        	noServiceTitle.setVisibility(View.VISIBLE);
        }
        else {
        	noServiceList.setVisibility(View.GONE);
        	noServiceTitle.setVisibility(View.GONE);
        }
    }
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Request code 203 with RESULT_OK reloads the payments once the user is ready; every other
    	// result goes to the base class.
    	if (requestCode == 203 && resultCode == RESULT_OK) {
    		runWhenReady(new UserReadyCallback() {
				@Override public void onReady() {
		    		loadPayments();
				}
			});
    	}
    	else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Back cancels through finishCancelled rather than the default finish, so the wallet extra
    	// still reaches the caller.
    	finishCancelled();
    }
    
    /**
     * The switch is read live, so the result follows its position when the screen closes. A wallet
     * that has not loaded yet (null) gives false.
     */
    private boolean hasMoneyBoxBalance() {
    	return moneyBoxSwitch.isChecked() && moneyBox != null && 
    			moneyBox.getBalanceAllowedForCompany(companyId) > 0;
    }
}
