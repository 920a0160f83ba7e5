package common.alerts;

import android.view.View;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * The row of counters under a history day: faults (alerts), fault warnings, driving-safety
 * warnings and shipment items. A counter is shown only when it is above zero; the fault counter
 * also needs showAlerts.
 */
public class AlertCountersPanel {

    private final View view;
    private final TextView alertsText;
    private final TextView warningsText;
    private final TextView securityWarningsText;
    private final TextView shipmentItemsText;

    /**
     * itemView is the row that holds the panel (R.id.alerts_panel) and its counters.
     */
    public AlertCountersPanel(View itemView) {
        view = itemView.findViewById(R.id.alerts_panel);
        alertsText = view.findViewById(R.id.alerts_count_text);
        warningsText = view.findViewById(R.id.warnings_count_text);
        securityWarningsText = view.findViewById(R.id.security_warnings_count_text);
        shipmentItemsText = view.findViewById(R.id.shipment_items_count_text);
    }

    public View getView() {
        return view;
    }

    public void setCounts(int alerts, int warnings, int securityWarnings, int shipmentItems, boolean showAlerts) {
        setCount(alertsText, showAlerts ? alerts : 0);
        setCount(warningsText, warnings);
        setCount(securityWarningsText, securityWarnings);
        setCount(shipmentItemsText, shipmentItems);
    }

    private static void setCount(TextView text, int count) {
        text.setText(String.valueOf(count));
        text.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
