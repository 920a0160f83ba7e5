package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.soldarel.commands.TooltipHelper;
import app.prefs.AppPreferences;

import pl.cysavo.pda.android.alttaxishared.data.ClientShipmentAdditionalServiceData;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

/**
 * Shows one additional shipment service as a row with its name, description, an info button and a
 * switch. The switch state is stored in the app preferences as a list of selected service cost
 * ids: turning it on adds the id, turning it off removes it, and either change is saved at once.
 * setData binds a service and sets the switch from that stored list, so the selection survives
 * across screens.
 */
public class ShipmentServiceView extends FrameLayout {
    private ClientShipmentAdditionalServiceData data;
    private TextView nameView;
    private TextView descriptionView;
    private ViewGroup container;
    private Switch enabledSwitch;
    private ImageButton infoButton;

    public ShipmentServiceView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View root = FrameLayout.inflate(getContext(), R.layout.shipmentServiceView, null);
        container = (ViewGroup)root.findViewById(R.id.serviceContainer);
        nameView = (TextView)root.findViewById(R.id.serviceName);
        descriptionView = (TextView)root.findViewById(R.id.serviceDescription);
        enabledSwitch = (Switch)root.findViewById(R.id.serviceSwitch);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching on adds the id only if it is not there yet, which keeps the list free
                // of duplicates when setChecked in setData turns the switch on.
                if (b) {
                    boolean isContains = AppPreferences.getInstance().getSelectedAdditionalServices().contains(data.ServiceCostId);
                    if(!isContains) {
                        AppPreferences.getInstance().getSelectedAdditionalServices().add(Long.valueOf(data.ServiceCostId));
                        AppPreferences.getInstance().save();
                    }
                } else {
                    // The id is boxed to Long to match the Long elements added above.
                    AppPreferences.getInstance().getSelectedAdditionalServices().remove(Long.valueOf(data.ServiceCostId));
                    AppPreferences.getInstance().save();
                }
            }
        });
        infoButton = (ImageButton)root.findViewById(R.id.serviceInfoButton);
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the service description in a tooltip anchored to the switch.
                TooltipHelper.showTooltip(getContext(), enabledSwitch, data.Description);
            }
        });
        addView(root);
        // data is still null here, so this call only stores null and skips the binding.
        setData(data);
    }

    public ClientShipmentAdditionalServiceData getData() { return data; }

    @Override
    public boolean isSelected() {
        return enabledSwitch.isChecked();
    }

    public void setData(ClientShipmentAdditionalServiceData data) {
        this.data = data;
        // A null data is stored but leaves the views as they were.
        if(data!=null && getRootView()!=null) {
            nameView.setText(data.Name);
            descriptionView.setText(data.Description);
            descriptionView.setVisibility(TextUtils.isEmpty(data.Description) ? GONE : VISIBLE);

            if(data.isHighlighted()) {
                container.setBackgroundResource(R.drawable.highlightedBackground);
                // A highlighted row gets the highlight background, 8 dp left and 6 dp top and
                // bottom padding, and the highlight text colour; the right padding is kept.
                container.setPadding((int) DisplayUtils.dpToPx(8, getContext()), (int) DisplayUtils.dpToPx(6, getContext()), container.getPaddingRight(), (int) DisplayUtils.dpToPx(6, getContext()));
                nameView.setTextColor(getResources().getColor(R.color.highlightedText));
            }
            else {
                container.setBackgroundColor(Color.TRANSPARENT);
                // A plain row gets a transparent background, no left padding and 2 dp top and
                // bottom padding.
                container.setPadding(0, (int) DisplayUtils.dpToPx(2, getContext()), container.getPaddingRight(), (int) DisplayUtils.dpToPx(2, getContext()));
            }
            // When this changes the switch, its listener runs, so the stored list and the switch
            // stay in step.
            enabledSwitch.setChecked(AppPreferences.getInstance().getSelectedAdditionalServices().contains(data.ServiceCostId));
        }
    }
}
