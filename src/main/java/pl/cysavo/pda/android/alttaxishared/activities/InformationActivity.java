/*
 * Menu of information pages for the signed-in user: promotion, rules, FAQ, parking and price list.
 * Without a current user the screen leaves at once; otherwise it fetches the user and reports
 * itself ready through userLoaded only after that fetch succeeds. Items are built from the current
 * user's URLs, and showMenuItem dispatches on each item's title resource id to a web view or, for
 * rules and price lists ending in .pdf, a PDF viewer. promoUrl comes from the launching intent or
 * saved state and is written back on save.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine;
import app.mobile.client.lib.shared.util.PdfUtils;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.shared.activities.BaseMenuActivity;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.MenuData;

public class InformationActivity extends BaseMenuActivity
{
	/**
	 * URL opened by the first menu item; it may be null, and then that item does nothing.
	 */
	private String promoUrl = null;
	/**
	 * True once getMyUser succeeds; isReady returns it, so an error leaves the screen not ready.
	 */
	private boolean userLoaded = false;

	public static void start(Activity activity, String promoUrl)
	{
		Bundle bundle = new Bundle();
		Intent intent = new Intent(activity, InformationActivity.class);
		intent.putExtra("PROMO_URL_KEY", promoUrl);
		// An empty Bundle is passed as the start options.
		activity.startActivity(intent, bundle);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		super.setupContent(savedInstanceState);

		// Leaves before any request when no user is signed in, because loadMenuItems and
		// showMenuItem read the current user.
		if(!SelneRiaEngine.hasCurrentUser())
		{
			onBackPressed();
			return;
		}

		// Saved state wins over the intent extra, so the URL survives recreation.
		if(savedInstanceState != null)
			this.promoUrl = savedInstanceState.getString("PROMO_URL_KEY");
		else
			this.promoUrl = getIntent().getStringExtra("PROMO_URL_KEY");

		showProgress();

		SelneRiaEngine.getMyUser(new RequestEngine.Callback<SelneRiaUserData>()
		{
			@Override
			public void onSuccess(SelneRiaUserData session)
			{
				userLoaded = true;
			}

			@Override
			public void onError(int errorCode)
			{
				ErrorCodeHelper.showError(InformationActivity.this, errorCode);
			}

			@Override
			public void onFinished()
			{
				hideProgress();
			}
		});
	}

	@Override
	protected List<MenuData> loadMenuItems()
	{
		final ArrayList<MenuData> items = new ArrayList<>();

		// The first item is always added, with getActionTextRes(false) as title and
		// getActionTextRes(true) as details; showMenuItem matches it by that title id.
		items.add(new MenuData(R.drawable.accountIcon, SelneRiaApplication.getInstance().getActionTextRes(false), SelneRiaApplication.getInstance().getActionTextRes(true), null));

		if(SelneRiaEngine.getCurrentUser().hasRulesUrlDefined())
			items.add(new MenuData(R.drawable.rulesIcon, R.string.rulesTitle, R.string.rulesDetails, null));

		// Each later item is added only when its URL is set: rules through hasRulesUrlDefined, the
		// others when TermsOfUseData exists and the URL is non-empty.
		if(SelneRiaEngine.getCurrentUser().TermsOfUseData != null && !TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().TermsOfUseData.FaqUrl))
			items.add(new MenuData(R.drawable.faqIcon, R.string.faqTitle, R.string.faqDetails, null));

		if(SelneRiaEngine.getCurrentUser().TermsOfUseData != null && !TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().TermsOfUseData.ParkingInfoUrl))
			items.add(new MenuData(R.drawable.parkingIcon, R.string.parkingTitle, R.string.parkingDetails, null));

		if(SelneRiaEngine.getCurrentUser().TermsOfUseData != null && !TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().TermsOfUseData.PriceListUrl))
			items.add(new MenuData(R.drawable.priceListIcon, R.string.priceListTitle, R.string.priceListDetails, null));

		return items;
	}

	@Override
	protected boolean isReady()
	{
		return this.userLoaded;
	}

	@Override
	protected String getToolbarTitle()
	{
		return getString(R.string.informationTitle);
	}

	@Override
	protected String getSubtitle()
	{
		return null;
	}

	@Override
	protected void onMenuItemClosed(View view)
	{

	}

	@Override
	protected void showMenuItem(MenuData data)
	{
		// Items are told apart by title resource id, so each branch must use the same id that
		// loadMenuItems gave the item.
		if(data.titleResId == SelneRiaApplication.getInstance().getActionTextRes(false))
		{
			if(this.promoUrl != null)
				WebViewLauncher.openUrl(this, this.promoUrl, false, false);
		}
		else if(data.titleResId == R.string.rulesTitle)
		{
			String rulesUrl = SelneRiaEngine.getCurrentUser().getRulesUrl();

			// The .pdf check ignores case, so a URL ending in RULES.PDF also opens in the PDF
			// viewer.
			if(rulesUrl.toLowerCase().endsWith(".pdf"))
				PdfUtils.openPdf(this, rulesUrl);
			else
				WebViewActivity.launchWithOptions(this, rulesUrl, getString(data.titleResId), getString(data.detailsResId), null, false, false);
		}
		else if(data.titleResId == R.string.faqTitle)
		{
			// A null FAQ URL falls back to the default FAQ string resource.
			String faqUrl = SelneRiaEngine.getCurrentUser().TermsOfUseData.FaqUrl != null ? SelneRiaEngine.getCurrentUser().TermsOfUseData.FaqUrl : getString(R.string.defaultFaqUrl);
			WebViewActivity.launchWithOptions(this, faqUrl, getString(data.titleResId), getString(data.detailsResId), null, false, false);
		}
		else if(data.titleResId == R.string.parkingTitle)
		{
			String parkingUrl = SelneRiaEngine.getCurrentUser().TermsOfUseData.ParkingInfoUrl != null ? SelneRiaEngine.getCurrentUser().TermsOfUseData.ParkingInfoUrl : getString(R.string.defaultParkingUrl);
			WebViewActivity.launchWithOptions(this, parkingUrl, getString(data.titleResId), getString(data.detailsResId), null, false, false);
		}
		else if(data.titleResId == R.string.priceListTitle)
		{
			// Unlike FAQ and parking, there is no fallback here; the item is listed only when the
			// price list URL is non-empty.
			String priceListUrl = SelneRiaEngine.getCurrentUser().TermsOfUseData.PriceListUrl;
			if(priceListUrl.toLowerCase().endsWith(".pdf"))
				PdfUtils.openPdf(this, priceListUrl);
			else
				WebViewActivity.launchWithOptions(this, priceListUrl, getString(data.titleResId), getString(data.detailsResId), null, false, false);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Same key that onSaveInstanceState writes and setupContent reads.
		this.promoUrl = savedInstanceState.getString("PROMO_URL_KEY");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("PROMO_URL_KEY", this.promoUrl);
	}
}
