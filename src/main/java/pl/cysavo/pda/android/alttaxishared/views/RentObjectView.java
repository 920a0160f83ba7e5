/*
 * Displays one rental: the object's image, name and address, plus either live rent parameters or a
 * details block with price text and a time description. bind picks one of three layouts: one for a
 * missing object, one for a vehicle whose reservation is consumed or in active use, and one for
 * everything else. Each time, it sets the visibility of every view that layout touches, so a
 * rebound view carries nothing over from its previous state. The object and rent data from the
 * last bind are kept for the getters and for setTextColor.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class RentObjectView extends FrameLayout {

    private ClientObjDataExtended obj;
    private RentData rentData;

    private ObjImageView image;
    private TextView nameText;
    private TextView addressText;
    private TextView messageText;
    private TextView timeText;
    private TextView priceText;
    private ViewGroup container;
    private RentParamsView rentParams;

    public RentObjectView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        View content = inflate(getContext(), R.layout.view_rent_object, null);
        addView(content);

        image = content.findViewById(R.id.rentObjImageView);
        nameText = content.findViewById(R.id.rentObjNameTextView);
        addressText = content.findViewById(R.id.rentObjAddressTextView);
        messageText = content.findViewById(R.id.rentObjMessageTextView);
        timeText = content.findViewById(R.id.rentObjTimeTextView);
        priceText = content.findViewById(R.id.rentObjDetailsTextView);
        container = content.findViewById(R.id.rentObjDetailsContainer);

        rentParams = content.findViewById(R.id.rentParamsView);
    }

    public void bind(ClientObjDataExtended obj, ClientObjDataExtended zone, ObjInputStateData objInputStateData, RentData rentData) {
        this.obj = obj;
        this.rentData = rentData;

        if (obj != null) {
            messageText.setVisibility(GONE);

            image.setData(obj);
            image.setVisibility(VISIBLE);

            addressText.setVisibility(VISIBLE);
            // Vehicles and objects with no zone show their own name, and otherwise the zone's name
            // is shown. For example, a non-vehicle in a zone shows the zone name here and its own
            // name in the price text below.
            nameText.setText(obj.isVehicle() || zone == null ? obj.ObjName : zone.ObjName);

            if (obj.isVehicle() && (rentData.isReservationConsumed() || rentData.isActiveUsage())) {
                // The address line reports the lock state instead, and it is cleared when there is
                // no input state.
                addressText.setText(objInputStateData == null ? null : getContext().getString(objInputStateData.LocksOpen ? R.string.locks_open : R.string.locks_closed));

                rentParams.setVisibility(VISIBLE);
                rentParams.bindData(this.rentData, false, true);
                container.setVisibility(GONE);
            } else {
                addressText.setText(obj.LastSampleRec == null ? "" : obj.LastSampleRec.getShortAddress());

                rentParams.setVisibility(GONE);
                container.setVisibility(VISIBLE);

                // Made visible first because the vehicle-without-zone case below may hide it, and
                // a previous bind may have left it hidden.
                priceText.setVisibility(VISIBLE);

                if (obj.isVehicle()) {
                    if (zone != null)
                        priceText.setText(zone.ObjName);
                    else
                        priceText.setVisibility(GONE);
                } else
                    priceText.setText(obj.ObjName);

                timeText.setText(rentData.getTimeDescription(getContext(), true));
            }
        } else {
            // No object data: show only the rent's object name and a message
            nameText.setText(this.rentData.ObjName);

            messageText.setText(getContext().getString(R.string.rent_obj_missing, this.rentData.ObjName));
            messageText.setVisibility(VISIBLE);

            addressText.setVisibility(GONE);
            rentParams.setVisibility(GONE);
            container.setVisibility(GONE);

            image.setVisibility(GONE);
        }
    }

    public ClientObjDataExtended getObj() {
        return obj;
    }

    public RentData getRentData() {
        return rentData;
    }

    public void setTextColor(int color) {
        nameText.setTextColor(color);

        // Passes along the rent data from the last bind.
        rentParams.applyTextColor(color, rentData);

        timeText.setTextColor(color);
    }
}
