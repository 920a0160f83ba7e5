/*
 * Handles the outcome of a child activity once the engine calls onReady. It branches on the stored
 * request code and result code, and updates the state it shares with MainActivity: the selected
 * object, the rent list, auto-centering, the map overlay and the filters. Request 110 is handled
 * whatever the result. Most other codes act only on RESULT_OK, while 304, 1 and 1102 also have a
 * non-OK branch. RentQuestionCallback, ClientQuestionCallback and ReservationRefresher read this
 * handler's fields later, when their asynchronous steps finish.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Intent;

import com.google.android.libraries.places.widget.Autocomplete;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.prefs.AppPreferences;
import app.dashboard.viewmodel.AppContext;
import app.util.DateUtils;

import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjStateFragment;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

class ActivityResultHandler implements SelneRiaEngine.UserReadyCallback {
    final MainActivity mainActivity;
    final int requestCode;
    /**
     * Read again after onReady returns by RentQuestionCallback and ClientQuestionCallback, for the
     * EXTRAS_KEY extra; the 1102 branch and the non-OK 304 branch check it for null.
     */
    final Intent resultIntent;
    final int resultCode;

    ActivityResultHandler(MainActivity activity, int request, Intent intent, int result) {
        mainActivity = activity;
        requestCode = request;
        resultIntent = intent;
        resultCode = result;
    }

    @Override
    public void onReady() {
        // The filter is stored even when the list was cancelled. An order is opened only on
        // RESULT_OK, and only if it is not already in progress.
        if (requestCode == 110) {
            mainActivity.orderFilter = (OrderFiltering) resultIntent.getSerializableExtra("SERVICE_ORDER_FILTERING_KEY");
            if (resultCode == android.app.Activity.RESULT_OK) {
                ClientServiceOrder order = (ClientServiceOrder) resultIntent.getSerializableExtra("SELECTED_SERVICE_ORDER_ID_KEY");
                if (!order.isInProgress())
                    mainActivity.showOrder(order);
            }
        } else if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == 101) {
                // The picked id defaults to -1, so a missing key or an id of zero or below leaves
                // the selection unchanged; a valid id stamps lastUpdate before selecting.
                if (resultIntent.getExtras().getInt("PICKED_OBJ_KEY", -1) > 0) {
                    mainActivity.lastUpdate = DateUtils.now();
                    mainActivity.setSelectedObj(AppContext.getInstance().getObjById(resultIntent.getExtras().getInt("PICKED_OBJ_KEY")), null, false, true, true);
                }
            } else if (requestCode == 304) {
                mainActivity.autoCenter = true;
                mainActivity.getTripManager().loadRentData(true);
            } else if (requestCode == 1)
                mainActivity.getTripManager().loadRentData(true);
            else if (requestCode == 2) {
                // isAssignableFrom is true when the application's main activity class is
                // MainActivity or a subclass of it; the rents then reload in place, otherwise the
                // reservation list opens.
                if (MainActivity.class.isAssignableFrom(SelneRiaApplication.getInstance().getMainActivityClass()))
                    mainActivity.getTripManager().loadRentData(true);
                else
                    mainActivity.openReservationList();
            } else if (requestCode == 302) {
                // The overlay is removed and its field cleared, so the non-OK 304 branch, which
                // checks the same field, skips it.
                if (mainActivity.pendingLoader != null && mainActivity.mapOverlay2 != null) {
                    mainActivity.pendingLoader.removeItem(mainActivity.mapOverlay2, true);
                    mainActivity.mapOverlay2 = null;
                }

                if (MainActivity.class.isAssignableFrom(SelneRiaApplication.getInstance().getMainActivityClass()))
                    mainActivity.getTripManager().loadRentData(true);
                else
                    mainActivity.openReservationList();
            } else if (requestCode == 1102) {
                mainActivity.getTripManager().loadRentData(true);

                if (resultIntent != null) {
                    mainActivity.lastUpdate = DateUtils.now();
                    RentData rent = (RentData)resultIntent.getSerializableExtra("RENT_DATA_KEY");
                    ReservationData reservation = (ReservationData)resultIntent.getSerializableExtra("RESERVATION_DATA_KEY");
                    // Without a rent in the result, selection is deferred through runWhenReady,
                    // and ReservationRefresher looks the rent up by shipment id. With a rent, the
                    // reservation's object is selected at once.
                    if (rent == null)
                        mainActivity.getTripManager().runWhenReady(new ReservationRefresher(ActivityResultHandler.this, reservation));
                    else
                        mainActivity.setSelectedObj(AppContext.getInstance().getObjById(reservation.ObjId), rent, false, true, true);
                }
            } else if (requestCode == 107) {
                mainActivity.autoCenter = false;
                // If nothing is selected, the object with the stored region id is tried. The
                // second check reads selectedObj again because that lookup can leave it null, and
                // the estimated-cost view opens only if an object was selected.
                if (mainActivity.selectedObj == null)
                    mainActivity.setSelectedObj(AppContext.getInstance().getObjById(AppPreferences.getInstance().getSelectedRegionId()), null, true, true, true);
                if (mainActivity.selectedObj != null)
                    mainActivity.showEstimatedCostView(false);
                // The place from the Places Autocomplete result is shown even when no object could
                // be selected.
                mainActivity.estimatedCostView.showPlace(Autocomplete.getPlaceFromIntent(resultIntent));
            } else if (requestCode == 503) {
                ClientObjDataExtended obj = AppContext.getInstance().getObjById(resultIntent.getIntExtra("OBJ_ID_KEY", 0));
                if (obj != null)
                    mainActivity.getTripManager().closeObjForRent(obj, (RentData)resultIntent.getSerializableExtra("RENT_DATA_KEY"),
                            true, false, true, mainActivity.buildInfoText(obj), 503, null);
            } else if (requestCode == 109) {
                // With sharing types in the result, they replace the type selection and the rents
                // reload. Without them, only the object is selected and its own sharing type is
                // checked in the type view.
                if (resultIntent.getSerializableExtra("SELECTED_OBJ_SHARING_TYPES_KEY") != null) {
                    mainActivity.objTypeSelectionView.setSelectedTypes((ArrayList<ObjSharingType>) resultIntent.getSerializableExtra("SELECTED_OBJ_SHARING_TYPES_KEY"));
                    ClientObjDataExtended obj = AppContext.getInstance().getObjById(resultIntent.getIntExtra("SELECTED_OBJ_ID_KEY", -1));
                    if (obj != null) {
                        // The current rent is kept only when the returned object is the same
                        // instance as the selected one; otherwise the selection starts with no
                        // rent.
                        mainActivity.setSelectedObj(obj, obj == mainActivity.selectedObj ? mainActivity.selectedRent : null, false, true, true);
                        mainActivity.getTripManager().loadRentData(true);
                    }
                } else if (AppContext.getInstance().getObjById(resultIntent.getIntExtra("SELECTED_OBJ_ID_KEY", -1)) != null) {
                    ClientObjDataExtended obj = AppContext.getInstance().getObjById(resultIntent.getIntExtra("SELECTED_OBJ_ID_KEY", -1));
                    if (obj != null) {
                        mainActivity.setSelectedObj(obj, obj == mainActivity.selectedObj ? mainActivity.selectedRent : null, false, true, true);
                        mainActivity.objTypeSelectionView.checkType(ObjSharingType.fromInteger(obj.ObjSharingType));
                    }
                }
            } else if (requestCode == 301)
                mainActivity.openReservationList();
            else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                // ZXing parses the scan, and non-null contents go out as an Unlock event through
                // sendEventIfAllowed.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultIntent);
                if (scanResult != null && scanResult.getContents() != null)
                    mainActivity.sendEventIfAllowed(scanResult.getContents(), BaseSelneRiaActivity.ActionType.Unlock);
            }
            else if (requestCode == 5) {
                mainActivity.autoCenter = true;
            }
            else if (requestCode == 801) {
                mainActivity.switchViewMode(MainActivity.ViewMode.Obj);
                mainActivity.autoCenter = true;
            } else if (requestCode == 702 ||
                    requestCode == 703 ||
                    requestCode == 704) {
                // 703 and 704 are the codes that QuestionCallback passes to
                // DescribeActivity.start. When the question marks the description as exclusive,
                // Checked is cleared first.
                ConditionState state = (ConditionState)resultIntent.getSerializableExtra("CONDITION_STATE_RESULT_KEY");
                ObjStateQuestion question = (ObjStateQuestion)resultIntent.getSerializableExtra("QUESTION_KEY");
                if (question.IsDescriptionCheckedExclusive)
                    state.Checked = false;
                if (requestCode == 702) {
                    // 702 applies the state only if the questionnaire fragment is still found
                    // under that tag.
                    ObjStateFragment f = (ObjStateFragment)mainActivity.getSupportFragmentManager().findFragmentByTag("SimpleQuestionnaireDialogFragment");
                    if (f != null)
                        f.applyConditionState(state, true);
                } else if (requestCode == 703) {
                    // Builds object state data. RentQuestionCallback then cancels the reservation
                    // for 703, and ClientQuestionCallback sends a problem report for 704.
                    mainActivity.buildObjStateData((ObjStateQuestion)resultIntent.getSerializableExtra("QUESTION_KEY"),
                            (ConditionState)resultIntent.getSerializableExtra("CONDITION_STATE_RESULT_KEY"),
                            new RentQuestionCallback(ActivityResultHandler.this));
                } else if (requestCode == 704) {
                    mainActivity.buildObjStateData((ObjStateQuestion)resultIntent.getSerializableExtra("QUESTION_KEY"),
                            (ConditionState)resultIntent.getSerializableExtra("CONDITION_STATE_RESULT_KEY"),
                            new ClientQuestionCallback(ActivityResultHandler.this));
                }
            }
        } else if (requestCode == 304) {
            // Non-OK 304: rents reload only when the result flags ERROR_CODE. Overlay removal and
            // re-centring on the selected object happen only while pendingLoader exists, and
            // centring also needs a valid position.
            if (resultIntent != null && resultIntent.getBooleanExtra("ERROR_CODE", false))
                mainActivity.getTripManager().loadRentData(true);
            if (mainActivity.pendingLoader != null) {
                if (mainActivity.mapOverlay2 != null) {
                    mainActivity.pendingLoader.removeItem(mainActivity.mapOverlay2, true);
                    mainActivity.mapOverlay2 = null;
                }
                if (mainActivity.selectedObj != null && mainActivity.selectedObj.hasValidPosition())
                    mainActivity.centerMapOn(mainActivity.selectedObj.getPosition());
            }
        } else if (requestCode == 1) {
            // Non-OK 1 reloads rents and refreshes the app context; non-OK 1102 only turns
            // auto-centering back on.
            mainActivity.getTripManager().loadRentData(true);
            AppContext.getInstance().refresh();
        } else if (requestCode == 1102)
            mainActivity.autoCenter = true;
    }
}
