/*
 * Shows a single reservation: its vehicle, times, pickup location, approval state and price rates,
 * plus a map with the pickup point and the reserved vehicle. startDetailsActivity packs the
 * reservation into the intent, and setupContent reads it back, binds the views and sets which
 * controls are visible from the reservation's corporate, approval, start-time and removable flags.
 * The text fields are filled later by showReservationDetails, which runs when the base class
 * delivers data (onSelneRiaDataReady) or a fresh reservation list (setReservations). The map is
 * set up asynchronously and keeps its camera on the pickup point, the vehicle, or both. Cancelling
 * first fetches the removal cost, asks for confirmation, then reports the result and finishes with
 * RESULT_OK.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.kml.KmlLayer;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.controller.BasicObjController;
import app.controller.RentFlow;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.ui.list.ReservationAdapter.ReservationViewHolder;
import app.util.ColorUtils;
import map.items.MarkerMapItem;
import app.map.overlay.GoogleMapHelper;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.CostData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.GoogleMapFragment;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class ReservationDetailsActivity extends BaseOrderActivity implements View.OnClickListener {
    /**
     * Read from the intent in setupContent and replaced in setReservations by the entry with the
     * same ShipmentId; most methods dereference it without a null check.
     */
    private ReservationData reservation = null;
    /**
     * A selected copy of the reserved vehicle, built from objData in updateSelectedObject or from
     * a status update in showShipmentStatusToasts; stays null until one of those runs.
     */
    private ClientObjDataExtended selectedObject = null;
    private KmlLayer routeLayer = null;
    private TextView nameView;
    private TextView descriptionView;
    private TextView addressView;
    private TextView typeView;
    private TextView approvalView;
    private TextView costView;
    private TextView corporateView;
    private TextView objNameView;
    private TextView timeView;
    private TextView locationView;
    private ObjImageView objImage;
    private Button approveButton;
    private Button cancelButton;

    /**
     * Assigned only inside the map-ready callback, so it is null until the map has loaded;
     * showShipmentStatusToasts checks for this.
     */
    private GoogleMapHelper mapController;

    /**
     * The reservation goes in under "RESERVATION_DATA_KEY", the same key setupContent reads with
     * getSerializableExtra, so the two strings must stay equal. The rent extras are added with no
     * first argument.
     */
    public static void startDetailsActivity(Activity context, ReservationData reservation,
                                            ClientObjDataExtended object, ClientObjDataExtended selectedObject) {
        Intent intent = new Intent(context, ReservationDetailsActivity.class);
        BaseSelneRiaActivity.putRentExtras(intent, null, object, selectedObject);
        intent.putExtra("RESERVATION_DATA_KEY", reservation);
        context.startActivity(intent);
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected RentFlow createTripManager() {
        // The activity is passed as both arguments; the controller supplies checkFinanceStatus and
        // confirmReservation used by the cancel and approve paths.
        return new BasicObjController(this, this);
    }

    @Override
    protected boolean usesObjData() {
        return true;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(R.layout.reservation_details_layout);

        // The toolbar's back action finishes with RESULT_CANCELED, which lets the caller tell it
        // apart from the RESULT_OK sent after a confirmed cancellation.
        createToolbar(R.id.toolbarLayout, getString(R.string.reservation_details), null,
                getAccentColor(), false, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReservationDetailsActivity.this.setResult(Activity.RESULT_CANCELED);
                        ReservationDetailsActivity.this.finish();
                    }
                });

        // The extra must be present: the reservation is dereferenced right below with no null
        // check.
        reservation = (ReservationData)getIntent().getSerializableExtra("RESERVATION_DATA_KEY");

        this.objImage = findViewById(R.id.objIcon);
        this.nameView = findViewById(R.id.obj_name);
        this.descriptionView = findViewById(R.id.obj_description);
        this.objNameView = findViewById(R.id.txtObjName);
        this.addressView = findViewById(R.id.txtAddress);
        this.timeView = findViewById(R.id.txtTime);

        this.typeView = findViewById(R.id.txtType);
        typeView.setText(reservation.getReservationTypeText(false, true));
        // The type line and the approval status are shown only for corporate reservations.
        typeView.setVisibility(reservation.isCorporate() ? View.VISIBLE : View.GONE);

        this.approvalView = findViewById(R.id.txtApprovalStatus);
        approvalView.setText(ReservationViewHolder.getApprovalText(reservation.ReservationApprovalStatus));
        approvalView.setTextColor(ReservationViewHolder.getApprovalColor(this, reservation.ReservationApprovalStatus));
        approvalView.setVisibility(reservation.isCorporate() ? View.VISIBLE : View.GONE);

        this.costView = findViewById(R.id.txtCost);
        this.locationView = findViewById(R.id.txtLocation);

        corporateView = findViewById(R.id.corporate);
        // Because && binds tighter than ||, the view is hidden when the reservation is corporate
        // and not approved, or its start time is not in the future, or it is consumed. For
        // example, a non-corporate reservation starting in an hour and not consumed shows it,
        // while the same reservation whose start has passed hides it.
        corporateView.setVisibility(reservation.isCorporate() && (reservation.ReservationApprovalStatus != ReservationData.ApprovalStatuses.Approved.getValue()) || !reservation.StartTime.isAfterNow() || reservation.isReservationConsumed() ? View.GONE : View.VISIBLE);

        GoogleMapFragment mapFragment = ((GoogleMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapFragment));
        mapFragment.setFabVisible(false);
        // The callback runs after setupContent returns, so the selected vehicle may not exist yet;
        // in that case only the reservation marker is placed and the camera follows the pickup
        // point alone.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapController = new GoogleMapHelper(ReservationDetailsActivity.this, mapFragment, googleMap,
                        null, null, true, false);
                if(selectedObject != null) {
                    mapController.updateItem(selectedObject, true);
                }
                // With a pickup location the marker is added and the camera covers the pickup and,
                // when present, the vehicle; without one the camera moves only if the vehicle has
                // a valid position.
                if(reservation.hasLocation()) {
                    mapController.refreshItem(createReservationMarker(reservation), !mapController.isIndoorEnabled());
                    updateMapCamera(reservation, selectedObject);
                } else if(selectedObject != null && selectedObject.hasValidPosition()) {
                    updateMapCamera(reservation, selectedObject);
                }
            }
        });

        this.approveButton = findViewById(R.id.btnApprove);
        // Approval is offered only for corporate reservations whose status is neither Approved nor
        // NotApplicable.
        approveButton.setVisibility(reservation.isCorporate() && (reservation.ReservationApprovalStatus !=
                ReservationData.ApprovalStatuses.Approved.getValue()) && (reservation.ReservationApprovalStatus !=
                ReservationData.ApprovalStatuses.NotApplicable.getValue()) ? View.VISIBLE : View.GONE);
        this.cancelButton = findViewById(R.id.btnCancel);
        // Cancelling is offered only when the reservation is marked removable.
        cancelButton.setVisibility(!reservation.IsRemovable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setReservations(ReservationList reservations) {
        super.setReservations(reservations);

        // Only the first entry with a matching ShipmentId replaces the held reservation and
        // redraws the details; if none matches, the screen keeps the old data.
        for(ReservationData reservation : reservations) {
            if(reservation.ShipmentId == this.reservation.ShipmentId) {
                this.reservation = reservation;
                showReservationDetails(reservation, routeLayer);
                return;
            }
        }
    }

    /**
     * Builds a fixed, non-selectable marker at the reservation's start coordinates; it always
     * reports itself visible, in bounds and positioned.
     */
    private MarkerMapItem createReservationMarker(final ReservationData data) {
        return new MarkerMapItem() {

            @Override
            public float anchorX() {
                // Anchor (0.5, 1.0) puts the bottom centre of the bitmap on the position, as
                // Google Maps anchors are measured in fractions of the image size.
                return 0.5f;
            }

            @Override
            public float anchorY() {
                return 1.0f;
            }

            @Override
            public Bitmap getMapImage(Context context) {
                return ColorUtils.getColoredBitmap(ReservationDetailsActivity.this, R.drawable.RESERVATION_MARKER);
            }

            @Override
            public boolean isVisible(boolean showInvisible, int zoomLevel) {
                return true;
            }

            @Override
            public int getZIndex() {
                return 0;
            }

            @Override
            public int getAdditionalAreaRange() {
                return 0;
            }

            @Override
            public boolean isSelectable() {
                return false;
            }

            @Override
            public boolean supportsDynamicMapActions() {
                return false;
            }

            @Override
            public String getName(Context context) {
                return data.ObjName;
            }

            @Override
            public String getDetails(Context context) {
                // The details text comes from the inherited masterObjData, not from the
                // reservation passed in.
                return masterObjData.ObjName;
            }

            @Override
            public LatLng getPosition() {
                // Coordinates are stored as integer micro-degrees: a StartLatitude of 52229676
                // becomes 52.229676.
                return new LatLng(data.StartLatitude / 1E6, data.StartLongitude / 1E6);
            }

            @Override
            public int visibleFromZoom(boolean isChatAreaVisible) {
                return 0;
            }

            @Override
            public int getAdditionalAreaColorResId() {
                return R.color.reservationArea;
            }

            @Override
            public boolean isInBounds(Pair<LatLng, LatLng> mapViewAreaBounds) {
                return true;
            }

            @Override
            public boolean hasPosition() {
                return true;
            }
        };
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progressLayout);
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return findViewById(R.id.overlayContainer);
    }

    private void cancelReservation(final ReservationData reservation) {
        showProgress();

        // showProgress is undone in onFinished below, so the progress view is hidden whichever
        // callback handles the response.
        SelneRiaEngine.getCostOfRemovingReservation(reservation.ShipmentId, new RequestEngine.Callback<CostData>() {
            @Override
            public void onError(int error) {
                ErrorCodeHelper.showError(ReservationDetailsActivity.this, error);
            }

            @Override
            public void onSuccess(CostData data) {
                // The activity may be closing by the time the response arrives; showing a dialog
                // then would attach it to a finishing window.
                if(isFinishing()) {
                    return;
                }

                String message = getString(R.string.cancel_reservation_question);
                // The cost is in hundredths of the currency unit, so 250 is formatted from 2.5; a
                // cost of zero or less leaves only the question.
                if(data.Cost > 0) {
                    message += "\n" + getString(R.string.cost) + ": " + PriceFormatter.priceFormat.format((double)data.Cost / 100) + " " + getString(R.string.currency);
                }

                DialogUtils.showOkCancelDialog(ReservationDetailsActivity.this, message, getString(R.string.yes),
                        getString(R.string.cancel),
                        getString(R.string.confirmation_request), new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        // On confirmation the controller is called with the shipment id, and only
                        // a successful result shows the cancelled dialog; its OK button finishes
                        // with RESULT_OK so the caller can react.
                        getTripManager().checkFinanceStatus(reservation.ShipmentId, new BaseController.BaseResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean canceled) {
                                DialogUtils.showTitledDialog(ReservationDetailsActivity.this,
                                        R.string.reservation_cancelled, R.string.reservation_cancelled_urge,
                                        R.string.ok, new DialogUtils.DialogListener() {
                                    @Override
                                    public void onPositive() {
                                        ReservationDetailsActivity.this.setResult(Activity.RESULT_OK);
                                        ReservationDetailsActivity.this.finish();
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                });
                            }

                            @Override
                            public void onError(int error) {

                            }
                        });
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean isNew) {
        // Every data update redraws the details from the currently held reservation.
        showReservationDetails(reservation, routeLayer);
    }

    @Override
    public boolean isRentScreenActive() {
        return false;
    }

    private void showReservationDetails(ReservationData reservation, KmlLayer routeLayer) {
        // Must run before the name fields are set below, because they read selectedObject, which
        // this call may create.
        updateSelectedObject(reservation);

        timeView.setText(reservation.getTimeDescription(this));
        objNameView.setText(masterObjData != null ? masterObjData.ObjName : null);
        addressView.setText(masterObjData != null && masterObjData.getClientRecData() != null ? masterObjData.getClientRecData().getShortAddress() : null);
        // The reservation's own start location wins; an empty or null one falls back to the last
        // known location of masterObjData, and to null when neither exists.
        locationView.setText(!TextUtils.isEmpty(reservation.StartLocation) ? reservation.StartLocation : (masterObjData != null && masterObjData.LastSampleRec != null ? masterObjData.LastSampleRec.Location : null));


        // Pieces are joined with " + " only when something precedes them, so a reservation with
        // only a per-km rate shows that rate with no leading separator.
        String costText = "";
        if(reservation.ReservationTimeCost > 0) {
            // Only the time cost is divided by 100: 1250 is formatted from 12.5. The per-km and
            // per-minute rates below are formatted as stored.
            costText = PriceFormatter.priceFormat.format((double)reservation.ReservationTimeCost / 100) + " " + getString(R.string.currency);
        }

        if(reservation.CostPerKm > 0) {
            if (costText.length() > 0) {
                costText += " + ";
            }

            costText += PriceFormatter.priceFormat.format(reservation.CostPerKm) + " " + getString(R.string.currency) + "/" + getString(R.string.cost_per_km).toLowerCase();
        }

        if(reservation.CostPerDrivingMinute > 0) {
            if (costText.length() > 0) {
                costText += " + ";
            }

            costText += PriceFormatter.priceFormat.format(reservation.CostPerDrivingMinute) + " " + getString(R.string.currency) + "/" + getString(R.string.driving_min).toLowerCase();
        }

        // The stop-time rate is appended in parentheses, without a separator
        if(reservation.CostPerStopMinute > 0) {
            costText += " (" + PriceFormatter.priceFormat.format(reservation.CostPerStopMinute) + " " + getString(R.string.currency) + "/" + getString(R.string.stop_min) + ")";
        }

        this.costView.setText(costText);

        // Without a selected vehicle the reservation's ObjType is shown as the name and the
        // description is left unchanged.
        if(selectedObject != null) {
            nameView.setText(selectedObject.getName(this));
            descriptionView.setText(selectedObject.AdminDesc);
        } else {
            nameView.setText(reservation.ObjType);
        }
    }

    // Centers on the pickup point or the vehicle, or fits both when both are known
    private void updateMapCamera(ReservationData reservation, ClientObjDataExtended objData) {
        // Uses the same micro-degree conversion as the marker, and is null when the reservation is
        // null or has no location.
        LatLng pickup = reservation != null && reservation.hasLocation() ?
                new LatLng(reservation.StartLatitude / 1E6, reservation.StartLongitude / 1E6) : null;

        LatLng vehicle = objData != null && objData.hasValidPosition() ? objData.getPosition() : null;

        if(pickup == null && vehicle == null) {
            return;
        } else if(vehicle == null) {
           // With one known point the camera centres on it at the helper's maximum zoom; with both
           // it fits the two points.
           mapController.moveCamera2(pickup, GoogleMapHelper.maxZoom, null);
        } else if(pickup == null) {
           mapController.moveCamera2(vehicle, GoogleMapHelper.maxZoom, null);
        } else {
           mapController.zoomToCoordinates(new LatLng[] { pickup, objData.getPosition() }, null);
        }
   }

    private void updateSelectedObject(ReservationData reservation) {
        // A new copy is built only when the reservation names an object (ObjId > 0) that differs
        // from the current one and objData is available. Otherwise the existing object and
        // image are kept.
        if(reservation.ObjId > 0 && (selectedObject == null || reservation.ObjId != selectedObject.ObjId) && objData != null) {
            // The copy is made from the inherited objData, marked selected and shown in the
            // vehicle image view.
            selectedObject = new ClientObjDataExtended(objData, false);
            this.selectedObject.setSelected(true);
            objImage.setData(selectedObject);
        }
    }

    @Override
    public void onClick(View v) {
        // Approval sends only the shipment id with no callback, so the screen is not refreshed
        // from here.
        if(v == approveButton) {
            getTripManager().confirmReservation(reservation.ShipmentId, null);
        } else if(v == cancelButton) {
            cancelReservation(reservation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> objectsToShowStatus) {
        super.showShipmentStatusToasts(objectsToShowStatus);

        // Nothing can be redrawn before the map is ready or while no vehicle is selected.
        if(mapController == null || selectedObject == null) {
            return;
        }

        for(ClientObjDataExtended obj : objectsToShowStatus) {
            if(obj.ObjId == selectedObject.ObjId) {
                // The old item is removed before the fresh copy is added, so the map does not keep
                // the stale one; the camera is then refitted to the vehicle's new position.
                this.mapController.removeItem(selectedObject, false);
                this.selectedObject = new ClientObjDataExtended(obj, false);
                this.selectedObject.setSelected(true);
                this.mapController.updateItem(selectedObject, true);
                updateMapCamera(reservation, this.selectedObject);
                return;
            }
        }
    }

    private void removeReservation(ReservationData reservation) {
        // Same finance-status call as the cancel path, but the result dialog has no listener and
        // the activity stays open.
        getTripManager().checkFinanceStatus(reservation.ShipmentId, new BaseController.BaseResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean canceled) {
                DialogUtils.showTitledDialog(ReservationDetailsActivity.this,
                        R.string.reservation_removed, R.string.reservation_cancelled_urge,
                        R.string.ok, null);
            }

            @Override
            public void onError(int error) {

            }
        });
    }
}
