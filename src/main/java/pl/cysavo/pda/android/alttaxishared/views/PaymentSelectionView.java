/*
 * Shows the chosen payment method and invoice payer and keeps them in sync with the server and
 * AppPreferences. loadPaymentData starts a chain of calls. It fetches the payment list, then the
 * money box when enabled, then selectDefaultPayment picks an entry. updatePaymentView renders that
 * entry and stores its id, and loadInvoicePayers then fetches payers and restores the saved one.
 * companyId and invoiceId are stored by loadPaymentData and read by the row clicks and every later
 * request, so that call comes first. The host activity's progress overlay is shown at the start of
 * each network leg and hidden at its end.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.history.tasks.RequestEngine.Callback;
import app.history.tasks.RequestEngine.ErrorCallback;
import app.util.ColorUtils;
import app.util.PriceFormatter;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.PaymentAdapter;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.prefs.AppPreferences;
import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelectInvoicePayerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelectPaymentActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.GetInvoicePayersResponse;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.shared.activities.ProgressActivity;

/**
 * Row pair for choosing the payment method and the invoice payer. The selection is saved to
 * AppPreferences so the next load restores it. The hosting Context must be a BaseSelneRiaActivity
 * that is also a ProgressActivity, because the code casts to both.
 */
public class PaymentSelectionView extends FrameLayout {

	private ViewGroup paymentSelectionContainer;
	/**
	 * Entry now shown. It is null when nothing selectable was found, which changes what the
	 * payment row click does and sends payment id 0 to the payer lookup.
	 */
	private ClientPaymentData selectedPaymentData;
	private ClientInvoicePayer selectedPayer;
	/**
	 * Box passed to the last updatePaymentView call. It stays null when money boxes are disabled
	 * in AppPreferences.
	 */
	private MultiMoneyBox moneyBox;
	private ViewGroup invoiceContainer;

	private ImageView logoImage;
	private TextView titleText;
	private TextView subtitleText;
	private TextView cardNumberText;
	private ImageView typeImage;
	private TextView nameText;
	private OnSelectedPaymentDataChangedListener listener;
	/**
	 * Both ids stay 0 until loadPaymentData sets them; balance lookups, the selection screens and
	 * the payer request all read them.
	 */
	private int companyId;
	private int invoiceId;
	/**
	 * Null until a payer lookup succeeds with a non-null list; the invoice row ignores taps while
	 * it is null.
	 */
	private ArrayList<ClientInvoicePayer> invoicePayers;
	private TextView nipText;
	private View invoiceDivider;

	public PaymentSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		View view = inflate(getContext(), R.layout.paymentSelection, null);
		addView(view);

		paymentSelectionContainer = (ViewGroup) view.findViewById(R.id.paymentRowId);
		paymentSelectionContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no selection and no money-box-only rents, a tap opens the rent flow.
				// Otherwise it opens SelectPaymentActivity with request code 201 for the stored
				// companyId.
				if (selectedPaymentData == null && !SelneRiaApplication.getInstance().supportsMoneyBoxOnlyRents2()) {
					((BaseSelneRiaActivity) getContext()).openRentFlow(true);
				} else {
					SelectPaymentActivity.start((Activity) getContext(), 201, companyId);
				}
			}
		});

		invoiceContainer = (ViewGroup) view.findViewById(R.id.invoiceRowId);
		invoiceDivider = view.findViewById(R.id.invoiceDividerId);
		// The invoice row gets a click handler only when payer selection is enabled; otherwise the
		// divider is hidden and taps on the row do nothing.
		if (SelneRiaApplication.getInstance().isInvoicePayerSelectionEnabled()) {
			invoiceDivider.setVisibility(VISIBLE);
			invoiceContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (invoicePayers != null) {
						// Request code 209; the current payment id, or 0 with no selection, is
						// passed along with invoiceId.
						SelectInvoicePayerActivity.start((Activity) getContext(), 209,
								invoiceId, (selectedPaymentData != null ? selectedPaymentData.PaymentId : 0));
					}
				}
			});
		} else {
			invoiceDivider.setVisibility(GONE);
		}

		ViewGroup paymentInfo = (ViewGroup) view.findViewById(R.id.paymentInfoId);
		logoImage = (ImageView) view.findViewById(R.id.logoId);
		titleText = (TextView) view.findViewById(R.id.titleId);
		subtitleText = (TextView) view.findViewById(R.id.subtitleId);
		cardNumberText = (TextView) view.findViewById(R.id.cardNumberId);
		typeImage = (ImageView) view.findViewById(R.id.typeIconId);
		nameText = (TextView) view.findViewById(R.id.nameId);
		nipText = (TextView) view.findViewById(R.id.nipId);
	}

	public MultiMoneyBox getMoneyBox() {
		return moneyBox;
	}

	public String getSelectedInvoicePayerDescriptorId() {
		return (selectedPayer != null ? selectedPayer.InvoicePayerDescriptorId : null);
	}

	public long getSelectedMoneyBoxId() {
		// Returns 0 when no box is loaded, for example when money boxes are disabled.
		return (moneyBox != null ? moneyBox.MoneyBoxId : 0l);
	}

	public ClientPaymentData getSelectedPaymentData() {
		return selectedPaymentData;
	}

	/**
	 * On error the overlay is hidden here. On success it stays up until the money box step ends. A
	 * null errorCallback falls back to ErrorCodeHelper dialogs.
	 */
	public void loadPaymentData(int companyId, int invoiceId, final ErrorCallback errorCallback) {

		this.companyId = companyId;
		this.invoiceId = invoiceId;

		final ProgressActivity activity = (ProgressActivity) getContext();
		activity.showProgress();

		SelneRiaEngine.getPaymentData(new Callback<ClientPaymentDataList>() {
			@Override
			public void onError(int code) {
				if (!activity.isFinishing()) {
					activity.hideProgress();

					if (errorCallback != null) {
						errorCallback.onError(code);
					} else {
						ErrorCodeHelper.showError(activity, code);
					}
				}
			}

			// Progress is not hidden here; on success loadMoneyBoxes takes over the overlay.
			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(ClientPaymentDataList clientPaymentDataList) {
				loadMoneyBoxes(activity, clientPaymentDataList, errorCallback);
			}
		});
	}

	/**
	 * Second leg of the chain. It fetches the money box only when AppPreferences enables it, then
	 * hands the list to selectDefaultPayment. If the activity is already finishing, nothing runs
	 * and the overlay is left as it is.
	 */
	private void loadMoneyBoxes(final ProgressActivity activity, final ClientPaymentDataList paymentList,
			final ErrorCallback errorCallback) {

		if (!activity.isFinishing()) {
			if (AppPreferences.getInstance().isMoneyBoxEnabled()) {
				SelneRiaEngine.getMoneyBox(new Callback<MultiMoneyBox>() {

					@Override
					public void onError(int code) {
						// This handler only reports the error; hiding the overlay is left to
						// onFinished.
						if (!activity.isFinishing()) {
							if (errorCallback != null) {
								errorCallback.onError(code);
							} else {
								ErrorCodeHelper.showError(activity, code);
							}
						}
					}

					@Override
					public void onFinished() {
						if (!activity.isFinishing()) {
							activity.hideProgress();
						}
					}

					@Override
					public void onSuccess(MultiMoneyBox result) {
						if (!activity.isFinishing()) {
							selectDefaultPayment(paymentList, result);
						}
					}
				});
			} else {
				// Without money boxes the choice is made at once with a null box and the overlay
				// hidden right after.
				selectDefaultPayment(paymentList, null);
				activity.hideProgress();
			}
		}
	}

	/**
	 * Third leg, run at the end of every updatePaymentView. It shows its own progress and restores
	 * the saved payer by descriptor id.
	 */
	private void loadInvoicePayers(final ProgressActivity activity, int invoiceId, int paymentId) {
		activity.showProgress();
		if (!activity.isFinishing()) {
			SelneRiaEngine.getInvoicePayers(invoiceId, paymentId, new Callback<GetInvoicePayersResponse>() {
				@Override
				public void onError(int code) {
					if (!activity.isFinishing()) {
						ErrorCodeHelper.showError(activity, code);
					}
				}

				@Override
				public void onFinished() {
					if (!activity.isFinishing()) {
						activity.hideProgress();
					}
				}

				@Override
				public void onSuccess(GetInvoicePayersResponse result) {
					if (!activity.isFinishing()) {
						// Assigned before the size check, so an empty list still enables the
						// invoice row click.
						invoicePayers = result.ClientInvoicePayers;
						if (result.ClientInvoicePayers != null && result.ClientInvoicePayers.size() > 0) {

							ClientInvoicePayer selected = result.ClientInvoicePayers.get(0);

							// Example: saved id B with payers [A, B] selects B. A saved id missing
							// from the list, or none saved, keeps A, the first entry.
							String selectedPayer = AppPreferences.getInstance().getSelectedPayer();

							for (ClientInvoicePayer payer : result.ClientInvoicePayers) {
								if (payer.InvoicePayerDescriptorId.equals(selectedPayer)) {
									selected = payer;
									break;
								}
							}

							setSelectedPayer(selected);
						} else {
							// With no payers the saved payer is cleared and the no-invoice text
							// shown, while selectedPayer keeps its previous value.
							AppPreferences.getInstance().setSelectedPayer(null);
							nameText.setText(getContext().getString(R.string.noInvoice));
							nipText.setText(null);
							nipText.setVisibility(GONE);
						}
						// Saves in both branches; setSelectedPayer only sets the preference
						// without saving.
						AppPreferences.getInstance().save();
					}
				}
			});
		}
	}

	/**
	 * Picks the entry to show and renders it through updatePaymentView. The passed list is
	 * modified, since a placeholder entry may be appended to it.
	 */
	private void selectDefaultPayment(ClientPaymentDataList paymentList, MultiMoneyBox moneyBox) {

		// The later single-invoice company option is always listed, as a non-selectable entry if missing
		boolean needsDummy = true;
		for (ClientPaymentData data : paymentList) {
			if (data.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue()) {
				needsDummy = false;
				break;
			}
		}

		// The placeholder is not selectable, so the loops below never pick it; it only adds an
		// entry to the list.
		if (needsDummy) {
			ClientPaymentData paymentData = new ClientPaymentData();
			paymentData.Kind = ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue();
			paymentData.isSelectable = false;
			paymentData.SubCompanyFullName = getContext().getString(R.string.laterCompanyInvoice);
			paymentList.add(paymentData);
		}

		// The first pass takes the selectable entry with the saved id, or the first selectable
		// entry when the saved id is 0 or negative.
		int id = AppPreferences.getInstance().getSelectedPaymentId();
		selectedPaymentData = null;
		for (ClientPaymentData data : paymentList) {
			if (data.isSelectable && (data.PaymentId == id || id <= 0)) {
				selectedPaymentData = data;
				break;
			}
		}

		// Fallback for a positive saved id with no selectable match. Example: saved id 7 with [id
		// 3 selectable, id 7 not selectable] ends with id 3. With nothing selectable the field
		// stays null and updatePaymentView shows the empty state.
		if (selectedPaymentData == null && paymentList.size() > 0) {
			for (ClientPaymentData data : paymentList) {
				if (data.isSelectable) {
					selectedPaymentData = data;
					break;
				}
			}
		}

		updatePaymentView(selectedPaymentData, moneyBox);
	}

	public void setInvoiceVisible(boolean visible) {
		// The outer container and the row are toggled together.
		findViewById(R.id.invoiceContainerId).setVisibility((visible ? VISIBLE : GONE));
		invoiceContainer.setVisibility((visible ? VISIBLE : GONE));
	}

	public void setOnSelectedPaymentDataChangedListener(OnSelectedPaymentDataChangedListener l) {
		listener = l;
	}

	public void setPaymentHeaderText(String text) {
		((TextView) findViewById(R.id.headerTextId)).setText(text);
	}

	public void setPaymentSelectionVisible(boolean visible) {
		findViewById(R.id.headerTextId).setVisibility((visible ? VISIBLE : GONE));
		paymentSelectionContainer.setVisibility((visible ? VISIBLE : GONE));
	}

	/**
	 * A null payer only clears the field; the texts and the saved preference keep their old
	 * values.
	 */
	public void setSelectedPayer(ClientInvoicePayer payer) {
		selectedPayer = payer;

		if (selectedPayer != null) {
			AppPreferences.getInstance().setSelectedPayer(selectedPayer.InvoicePayerDescriptorId);

			nameText.setText(selectedPayer.isNoInvoice() ? getContext().getString(R.string.noInvoice) : selectedPayer.Name);
			nameText.setVisibility(VISIBLE);
			if (!TextUtils.isEmpty(selectedPayer.NIP)) {
				nipText.setText(getContext().getString(R.string.nipLabel) + ": " + selectedPayer.NIP);
				nipText.setVisibility(VISIBLE);
			} else {
				nipText.setVisibility(GONE);
			}
		}
	}

	/**
	 * Renders the entry, stores its id, notifies the listener and then reloads invoice payers.
	 * Each call therefore starts a payer request with its own progress overlay. A null entry
	 * writes nothing to AppPreferences.
	 */
	public void updatePaymentView(ClientPaymentData paymentData, MultiMoneyBox box) {
		selectedPaymentData = paymentData;
		moneyBox = box;

		if (selectedPaymentData != null) {

			AppPreferences.getInstance().setSelectedPaymentId(selectedPaymentData.PaymentId);
			AppPreferences.getInstance().save();

			typeImage.setImageResource(selectedPaymentData.isCompany() ? R.drawable.iconCompany : R.drawable.iconPersonal);

			// Real kind: with a box the title shows the balance allowed for companyId. Without one
			// it shows the card brand icon derived from the card number.
			if (selectedPaymentData.Kind == ClientPaymentData.Kinds.Real.getValue()) {
				if (box != null) {

					titleText.setText(getContext().getString(R.string.balancePrefix) + " "
							+ PriceFormatter.formatPrice(box.getBalanceAllowedForCompany(companyId)));
					logoImage.setImageResource(R.drawable.iconMoneyBox);
					subtitleText.setText(R.string.changeAction);
					subtitleText.setVisibility(VISIBLE);
				} else {
					logoImage
							.setImageDrawable(ColorUtils.getDrawable(getContext(),
									PaymentAdapter.PaymentViewHolder.cardIconResource(selectedPaymentData.CardNumber)));
					titleText.setText(selectedPaymentData.Type == ClientPaymentData.Types.PersonalCreditCard.getValue() ? R.string.personalCard
							: R.string.creditCard);
					subtitleText.setVisibility(GONE);
				}

				cardNumberText.setVisibility(VISIBLE);
				// CardNumber needs at least 16 characters. It is shown in four groups, for example
				// 0000111122223333 as 0000 1111 2222 3333, and characters past 16 are dropped.
				cardNumberText.setText(selectedPaymentData.CardNumber.substring(0, 4) + " "
						+ selectedPaymentData.CardNumber.substring(4, 8) + " " + selectedPaymentData.CardNumber.substring(8, 12) + " "
						+ selectedPaymentData.CardNumber.substring(12, 16));

				if (selectedPaymentData.Type == ClientPaymentData.Types.PersonalCreditCard.getValue()) {
					// An empty Name or Surname becomes an empty string, so a user with only a
					// surname gets a leading space.
					nameText.setText((!TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().Name) ? SelneRiaEngine.getCurrentUser().Name : "")
							+ " "
							+ (!TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().Surname) ? SelneRiaEngine.getCurrentUser().Surname : ""));
					nipText.setText(null);
					nipText.setVisibility(GONE);
				} else if (selectedPaymentData.Type == ClientPaymentData.Types.CompanyCreditCard.getValue()) {
					nameText.setText(SelneRiaEngine.getCurrentUser().InvoiceName);
					nipText.setText(getContext().getString(R.string.nipLabel)
							+ ": "
							+ (!TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().InvoiceNip) ? SelneRiaEngine.getCurrentUser().InvoiceNip
									: "-"));
					nipText.setVisibility(VISIBLE);
				} else {
					// Card types other than personal and company clear both texts but leave
					// nipText visibility as it was.
					nameText.setText(null);
					nipText.setText(null);
				}
			} else if (selectedPaymentData.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentService.getValue() ||
					selectedPaymentData.Kind == ClientPaymentData.Kinds.VirtualCorporateWithoutPayment.getValue() ||
					selectedPaymentData.Kind == ClientPaymentData.Kinds.VirtualWithoutPaymentNonService.getValue()) {
				// All three kinds without payment share one look and always show the no-invoice
				// label.
				logoImage.setImageDrawable(ColorUtils.getDrawable(getContext(), R.drawable.iconNoPayment));
				titleText.setText(R.string.virtualNoPayment);
				subtitleText.setText(R.string.virtualNoPaymentDesc);
				subtitleText.setVisibility(VISIBLE);
				cardNumberText.setVisibility(GONE);

				nameText.setText(getContext().getString(R.string.noInvoice));
				nipText.setText(null);
				nipText.setVisibility(GONE);
			} else if (selectedPaymentData.Kind == ClientPaymentData.Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue()) {
				// The sub-company name fills both subtitle and name rows. Kind values matched by
				// no branch only change the type icon and the saved id.
				logoImage.setImageDrawable(ColorUtils.getDrawable(getContext(), R.drawable.iconLaterInvoice));
				titleText.setText(R.string.laterCompanyTitle);
				subtitleText.setText(selectedPaymentData.SubCompanyFullName);
				subtitleText.setVisibility(VISIBLE);
				cardNumberText.setVisibility(GONE);

				nameText.setText(selectedPaymentData.SubCompanyFullName);
				nipText.setText(getContext().getString(R.string.nipLabel) + ": " + selectedPaymentData.SubCompanyNip);
				nipText.setVisibility(VISIBLE);
			}
		} else if (SelneRiaApplication.getInstance().supportsMoneyBoxOnlyRentsForCompany(companyId) && box != null) {
			// No entry, money-box-only rents allowed for companyId and a loaded box: the balance
			// row takes the place of a payment method.
			titleText.setText(getContext().getString(R.string.balancePrefix) + " "
					+ PriceFormatter.formatPrice(box.getBalanceAllowedForCompany(companyId)));
			logoImage.setImageResource(R.drawable.iconMoneyBox);
			subtitleText.setText(R.string.moneyBoxOnly);
			subtitleText.setVisibility(VISIBLE);
			cardNumberText.setVisibility(GONE);
			nameText.setText((!TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().Name) ? SelneRiaEngine.getCurrentUser().Name : "") + " "
					+ (!TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().Surname) ? SelneRiaEngine.getCurrentUser().Surname : ""));
			nipText.setText(null);
			nipText.setVisibility(GONE);
		} else {
			// No usable payment: shows the selection prompt and opens the payment error dialog
			// each time this state is rendered.
			logoImage.setImageResource(R.drawable.iconDefault);
			titleText.setText(R.string.selectPayment);
			subtitleText.setText(R.string.noPaymentSet);
			subtitleText.setVisibility(VISIBLE);
			cardNumberText.setVisibility(GONE);
			nameText.setText((!TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().Name) ? SelneRiaEngine.getCurrentUser().Name : "") + " "
					+ (!TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().Surname) ? SelneRiaEngine.getCurrentUser().Surname : ""));
			nipText.setText(null);
			nipText.setVisibility(GONE);

			((BaseSelneRiaActivity) getContext()).showConfirmDialog(true, R.string.paymentError, null);
		}

		// The listener receives null when nothing is selected.
		if (listener != null) {
			listener.onSelectedPaymentDataChanged(selectedPaymentData);
		}

		// 0 is sent as the payment id when nothing is selected.
		loadInvoicePayers((ProgressActivity) getContext(), invoiceId, (selectedPaymentData != null ? selectedPaymentData.PaymentId : 0));
	}

	public interface OnSelectedPaymentDataChangedListener {
		void onSelectedPaymentDataChanged(ClientPaymentData paymentData);
	}
}
