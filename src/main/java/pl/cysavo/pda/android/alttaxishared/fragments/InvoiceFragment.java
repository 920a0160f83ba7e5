/*
 * Shows the invoice form for a SelneRiaUserData and, on confirm, hands that object to the form's
 * onDataReady. The user data may be set before or after the view exists. setUserData always stores
 * it, and once initView has bound the RegistrationInvoiceView, it also pushes the data to the view
 * at once. Messages from the form go to ErrorCodeHelper.showError, and the form's data-change,
 * keyboard and scroll requests are ignored.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.soldarel.commands.ErrorCodeHelper;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationInvoiceView;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;

/**
 * Full-screen dialog that hosts RegistrationInvoiceView for SelneRiaUserData and acts as its form
 * container.
 */
public class InvoiceFragment extends AsyncDialogFragment implements RegisterFormView.FormContainer
{
	private SelneRiaUserData userData;
	private RegistrationInvoiceView invoiceView;

	@Override
	protected int getConfirmButtonText()
	{
		return R.string.confirmButtonText;
	}

	@Override
	protected int getHintText()
	{
		return R.string.invoiceHintText;
	}

	@Override
	protected boolean isFullScreen()
	{
		return true;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.invoiceTitle);
	}

	@Override
	protected int getDialogLayoutId()
	{
		return R.layout.invoiceLayout;
	}

	@Override
	protected void initView(View v)
	{
		invoiceView = (RegistrationInvoiceView) v.findViewById(R.id.invoiceViewId);
		// The form is given this fragment as its container before any data arrives, so its
		// callbacks have somewhere to go.
		invoiceView.setContainer(this);
		invoiceView.setData(userData, null);
	}

	@Override
	protected boolean handleOption(AsyncDialogFragment.Options options)
	{
		return false;
	}

	@Override
	public void showMessage(int messageId)
	{
		ErrorCodeHelper.showError(getActivity(), messageId);
	}

	@Override
	public boolean isFinishing()
	{
		// A detached fragment, whose activity is null, counts as finishing, the same as an
		// activity that is closing.
		return (getActivity() == null || getActivity().isFinishing());
	}

	@Override
	public void onDataChanged()
	{
	}

	@Override
	public void hideKeyboard()
	{
	}

	@Override
	public void scrollToView(View view)
	{
	}

	@Override
	public FragmentManager getSupportFragmentManager()
	{
		return getFragmentManager();
	}

	@Override
	protected void onConfirm()
	{
		// Confirmation proceeds only while the card form is enabled. Otherwise the tap neither
		// passes data to the form nor reaches the base class's onConfirm.
		if (invoiceView.isCardFormEnabled())
		{
			invoiceView.onDataReady(userData);
			super.onConfirm();
		}
	}

	public SelneRiaUserData getUserData()
	{
		return userData;
	}

	public InvoiceFragment setUserData(SelneRiaUserData userData)
	{
		this.userData = userData;

		if (invoiceView != null)
		{
			invoiceView.setData(userData, null);
		}

		// Returns this so the call can be chained right after construction.
		return this;
	}
}
