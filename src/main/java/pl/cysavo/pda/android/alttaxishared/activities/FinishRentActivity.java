/*
 * Ends a rent after its closing questionnaire, and may offer a survey bonus before the rent
 * summary. A submitted questionnaire either restarts usage through the trip manager or asks the
 * server for bonuses for the rent's shipment. If the first bonus is a survey, the user may open
 * it, and its result under request code 1101 decides whether the bonus is applied and usage
 * restarted or the summary is shown. rentFinished and the chosen bonus are saved to and restored
 * from the instance state bundle, so the survey result can still be matched after the activity is
 * recreated.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import app.selneria.application.SelneRiaApplication;
import app.rent.cache.PendingOperation;
import app.controller.BaseController;
import app.controller.ObjInputLoader;
import app.controller.RentFlow;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.FormResponseRetryPolicy;
import app.soldarel.commands.NotificationHelper;
import app.soldarel.commands.OfficeFormsRetryPolicy;
import app.history.tasks.RequestEngine;
import app.util.DataStore;
import app.util.DialogUtils;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientBonusData;
import pl.cysavo.pda.android.alttaxishared.data.ClientBonusDataList;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.UseBonusParams;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class FinishRentActivity extends RentQuestionnaireActivity
{
	/**
	 * Set true when the summary is launched or a service error ends the screen, and false on
	 * cancel; it is kept across recreation under IS_RENT_FINISHED.
	 */
	protected boolean rentFinished = false;
	/**
	 * The survey bonus the user agreed to open; it is set in the survey dialog's positive handler
	 * and read when request 1101 returns, so it is saved under SELECTED_BONUS_KEY.
	 */
	protected ClientBonusData selectedBonus = null;

	@Override
	protected String getStopButtonText(boolean isStopStart)
	{
		// isStopStart true gives the finish label, otherwise the stop label.
		return getString(isStopStart ? R.string.finishRentLabel : R.string.stopRentLabel);
	}

	@Override
	protected RentFlow createTripManager()
	{
		return new ObjInputLoader(this, this);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		super.setupContent(savedInstanceState);

		// Restores what onSaveInstanceState wrote; on a fresh start both fields keep their
		// defaults.
		if(savedInstanceState != null)
		{
			this.rentFinished = savedInstanceState.getBoolean("IS_RENT_FINISHED");
			this.selectedBonus = (ClientBonusData)savedInstanceState.getSerializable("SELECTED_BONUS_KEY");
		}

		// Beacons found by the calling screen are handed to the trip manager before any rent call;
		// a missing extra yields null here.
		ArrayList beacons = (ArrayList)getIntent().getSerializableExtra("LAST_FOUND_BEACONS_KEY");

		getTripManager().setTags(beacons);
	}

	@Override
	protected String getScreenTitle()
	{
		// The private or company title is used only while stopStart is set; otherwise the default
		// title is used.
		return getString(this.stopStart
				? (this.rentData.isPrivate() ? R.string.privateRentTitle : R.string.companyRentTitle)
				: R.string.defaultRentTitle);
	}

	@Override
	protected String getObjDescription(ClientObjDataExtended data)
	{
		String objDescription = ResourceUtils.getObjectName(this, data, 1, true, false);
		return getString(R.string.objDescriptionFormat, objDescription);
	}

	@Override
	protected void onCancel()
	{
		// Cancelling clears rentFinished before returning RESULT_CANCELED, while onServiceError
		// sets it before returning the same result.
		this.rentFinished = false;
		finishWithResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void submitQuestionnaire(ObjStateData data, boolean usage)
	{
		// usage true restarts usage at once; otherwise the bonus check runs with startUsage true,
		// so declining the survey or having none still ends in startRent.
		if(usage)
			getTripManager().startRent(this.objData, this.rentData, data, true, false, new RentActionListener(true));
		else
			fetchBonusData(true);
	}

	@Override
	protected void onServiceError()
	{
		this.rentFinished = true;
		finishWithResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected boolean isStartUsage()
	{
		return false;
	}

	@Override
	protected void onRentDataUpdated(RentData rentData, boolean completed)
	{
		// A completed update closes with RESULT_OK; any other update goes through the bonus check
		// with startUsage false, which ends in the survey offer or the rent summary.
		if(completed)
		{
			finishWithResult(Activity.RESULT_OK);
		}
		else
		{
			fetchBonusData(false);
		}
	}

	@Override
	public View getPreviewContainer()
	{
		return getProgressLayout();
	}

	@Override
	protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean cached)
	{
		super.onSelneRiaDataReady(data, cached);
		// The pending operation for this object is dropped only while the network is reachable;
		// onConnectivityChanged does the same once it returns.
		if(NetworkMonitor.isNetworkAvailable(this))
			clearObjectState();
	}

	protected boolean isObjectBusy()
	{
		return SelneRiaApplication.getInstance().supportsCorporateRentForObj(this.rentData.ObjId);
	}

	private void showRentSummary(RentData rentData)
	{
		// rentFinished is set before the summary launches; 4 is the request code that
		// onActivityResult turns into RESULT_OK.
		this.rentFinished = true;
		applyTheme(UiConstants.THEME_DEFAULT, false, false);
		NotificationHelper.reset(this);
		// The last argument is false only when isObjectBusy() and isStopStart() are both true,
		// e.g. !true || !true = false.
		RentSummaryActivity.startSummary(this, 4, rentData, this.objData, this.masterObjData, null, null, false, true, false, !isObjectBusy() || !isStopStart());
	}

	@Override
	public void onConnectivityChanged(boolean isNetworkAvailable)
	{
		if(isNetworkAvailable)
			clearObjectState();
	}

	private void clearObjectState()
	{
		// Only with pending operations enabled: it looks up the pending operation of type 1 for
		// this object and removes it by its own type and shipment id; if none is found, nothing is
		// removed.
		if(SelneRiaApplication.getInstance().isPendingOperationsEnabled())
		{
			PendingOperation operation = getTripManager().getBeaconHelper().getPending(1, this.objData.getObjId());
			if(operation != null)
				getTripManager().getBeaconHelper().removePending(operation.operationType, operation.rentData.ShipmentId);
		}
	}

	@Override
	public ArrayList<Integer> getShipmentIds()
	{
		// Double-brace initialisation builds an anonymous ArrayList subclass whose initializer
		// adds the current rent's shipment id, so the list holds exactly one element.
		return new ArrayList<Integer>() { { add(rentData.ShipmentId); } };
	}

	@Override
	protected boolean showsBackButton()
	{
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 4 is the request code given to RentSummaryActivity.startSummary, so returning from the
		// summary closes this screen with RESULT_OK whatever the summary's result.
		if(requestCode == 4)
			finishWithResult(Activity.RESULT_OK);
		else if(requestCode == 501)
		{
			// On OK, the returned beacons replace the trip manager's tags before finishRentFlow,
			// and the force-finish and usage flags come from the result extras with false as
			// default; any other result acts like a back press.
			if(resultCode == RESULT_OK)
			{
				ArrayList beacons = (ArrayList)data.getSerializableExtra("LAST_FOUND_BEACONS_KEY");
				getTripManager().setTags(beacons);
				getTripManager().finishRentFlow(this.objData, this.rentData, getObjStateData(), isStopStart(), data.getBooleanExtra("FORCE_FINISH_KEY", false), this.forceFinishDespiteGpsError, new RentActionListener(data.getBooleanExtra("IS_STOP_START_USAGE_KEY", false)));
			}
			else
				onBackPressed();
		}
		else if(requestCode == 1101)
		{
			// 1101 is the request code both survey launches use; the bonus is handled only on
			// RESULT_OK with a selected bonus, and every other case logs a cancellation and
			// restarts the rent.
			if(resultCode == RESULT_OK && this.selectedBonus != null)
			{
				logSurveyFinished(this.selectedBonus.Url);

				// With a settings label the user confirms in a dialog first, and without one a
				// toast is shown at once; either way a DuringUsage bonus goes through useBonus and
				// any other state goes to the summary.
				if(SelneRiaApplication.getInstance().getSettingsLabel() != null)
				{
					DialogUtils.showTitledDialogWithButton(this, SelneRiaApplication.getInstance().getSettingsLabel(), getString(R.string.bonusDialogTitle), getString(R.string.bonusDialogButton), new DialogUtils.DialogListener()
					{
						@Override
						public void onPositive()
						{
							if(selectedBonus.RentState == ClientBonusData.RentStates.DuringUsage.getValue())
								useBonus(objData, rentData, isStopStart(), new RentActionListener(false));
							else
								showRentSummary(rentData);
						}

						@Override
						public void onNegative()
						{

						}
					});
				}
				else
				{
					if(this.selectedBonus.RentState == ClientBonusData.RentStates.DuringUsage.getValue())
					{
						Toast.makeText(this, R.string.bonusPendingMessage, Toast.LENGTH_LONG).show();
						useBonus(this.objData, this.rentData, isStopStart(), new RentActionListener(false));
					}
					else
						showRentSummary(this.rentData);
				}
			}
			else
			{
				// The log gets "?" when no bonus was selected.
				logSurveyCancelled(this.selectedBonus != null ? this.selectedBonus.Url : "?");
				getTripManager().startRent(this.objData, this.rentData, getObjStateData(), isStopStart(), this.forceFinishDespiteGpsError, new RentActionListener(false));
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// These keys must match the ones read in setupContent.
		outState.putBoolean("IS_RENT_FINISHED", this.rentFinished);
		outState.putSerializable("SELECTED_BONUS_KEY", this.selectedBonus);
	}

	private void fetchBonusData(final boolean startUsage)
	{
		// hideProgress in onFinished balances this call.
		showProgress();

		SelneRiaEngine.getBonus(this.rentData.ShipmentId, new RequestEngine.Callback<ClientBonusDataList>()
		{
			@Override
			public void onSuccess(ClientBonusDataList list)
			{
				// isFinishing keeps dialogs and activities from opening on a closing screen; on
				// error a null list is passed on, which handleBonusData treats like an empty one,
				// so the flow goes on without a survey.
				if(!isFinishing())
					handleBonusData(list, startUsage);
			}

			@Override
			public void onError(int errorCode)
			{
				logger.warn("Error in getCurrentBonusData, errorCode: " + errorCode);

				if(!isFinishing())
					handleBonusData(null, startUsage);
			}

			@Override
			public void onFinished()
			{
				hideProgress();
			}
		});
	}

	private DataStore createBonusHandler(ClientBonusData bonusData)
	{
		// URLs containing the forms host get OfficeFormsRetryPolicy and all others get
		// FormResponseRetryPolicy; the result is handed to the web view that shows the survey.
		if(bonusData.Url.contains("office.com"))
			return new OfficeFormsRetryPolicy();
		else
			return new FormResponseRetryPolicy();
	}

	private void handleBonusData(final ClientBonusDataList bonuses, final boolean startUsage)
	{
		// A null list, which fetchBonusData passes on error, takes the same else path as an empty
		// list.
		if(bonuses != null && bonuses.size() > 0 && bonuses.get(0).Type == ClientBonusData.Types.Survey.getValue())
		{
			// Only the first bonus is examined. If it is not a survey, the flow continues as if
			// there were no bonus.
			if(bonuses.get(0).Type == ClientBonusData.Types.Survey.getValue())
			{
				DialogUtils.showOkCancelDialog(this, TextUtils.join("\n\n", getResources().getStringArray(R.array.surveyTexts)), getString(R.string.surveyDialogTitle), getString(R.string.surveyDialogOk), getString(R.string.surveyTitle), new DialogUtils.DialogListener()
				{
					@Override
					public void onPositive()
					{
						// Stored in the field so the 1101 result handler can find it, even after
						// recreation.
						selectedBonus = bonuses.get(0);

						// Valid URLs open in a web view with the policy from createBonusHandler;
						// anything else goes to SurveyActivity unchanged, and both report back
						// under 1101.
						if(URLUtil.isValidUrl(selectedBonus.Url))
						{
							logSurveyStarted(selectedBonus.Url);
							WebViewActivity.launchForResult(FinishRentActivity.this, selectedBonus.Url, getString(R.string.surveyTitle), getString(R.string.surveyConfirmation), 1101, createBonusHandler(selectedBonus));
						}
						else
							SurveyActivity.start(FinishRentActivity.this, selectedBonus.Url, 1101);
					}

					@Override
					public void onNegative()
					{
						// Declining goes on exactly as when no survey exists: usage restarts when
						// startUsage is set, otherwise the summary is shown.
						if(startUsage)
							getTripManager().startRent(objData, rentData, getObjStateData(), false, forceFinishDespiteGpsError, new RentActionListener(false));
						else
							showRentSummary(rentData);
					}
				});
			}
		}
		else
		{
			if(startUsage)
				getTripManager().startRent(this.objData, this.rentData, getObjStateData(), false, this.forceFinishDespiteGpsError, new RentActionListener(false));
			else
				showRentSummary(this.rentData);
		}
	}

	private void useBonus(final ClientObjDataExtended objData, final RentData rentData, final boolean startUsage, final BaseController.RentDataItemListener rentDataListener)
	{
		// Reads selectedBonus, which the 1101 handler has checked to be non-null; on success the
		// rent restarts with startUsage, and on error only the error is shown.
		showProgress();
		SelneRiaEngine.useBonus(new UseBonusParams(this.selectedBonus.Id, rentData.ShipmentId), new RequestEngine.Callback<Boolean>()
		{
			@Override
			public void onSuccess(Boolean success)
			{
				getTripManager().startRent(objData, rentData, getObjStateData(), startUsage, forceFinishDespiteGpsError, new RentActionListener(startUsage));
			}

			@Override
			public void onError(int errorCode)
			{
				ErrorCodeHelper.showError(FinishRentActivity.this, errorCode);
			}

			@Override
			public void onFinished()
			{
				hideProgress();
			}
		});
	}
}
