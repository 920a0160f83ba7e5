/*
 * Extended data parsed from a JSON string, of which only the current rents are read. The
 * constructor does all the work; this object has no other behaviour.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import org.json.JSONException;
import org.json.JSONObject;

import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

public class SelneRiaExtendedData {
    public RentDataList currentRentData;

    public SelneRiaExtendedData(String jsonExtendedDResponseExtendedData) {
        // With null input currentRentData stays null, not an empty list.
        if(jsonExtendedDResponseExtendedData == null) { return; }

        try
        {
            JSONObject jsonObject = new JSONObject(jsonExtendedDResponseExtendedData);

            if (jsonObject.has("CurrentRents"))
            {
                // The rents are stored as a JSON string under "CurrentRents" and are converted to
                // a RentDataList with JsonUtils.
                currentRentData = JsonUtils.fromJson(jsonObject.getString("CurrentRents"), RentDataList.class);
            }
            else
            {
                // A missing key gives an empty list, so callers can iterate without a null check
                // in this case.
                currentRentData = new RentDataList();
            }
        }
        catch (JSONException e) {
            // Malformed JSON is only printed, and currentRentData then stays null.
            e.printStackTrace();
        }
    }
}
