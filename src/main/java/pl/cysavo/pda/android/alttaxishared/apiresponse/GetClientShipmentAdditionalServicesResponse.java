/*
 * Response body whose only content is the client's shipment additional services, held as a mutable
 * list that callers read or fill directly.
 */
package pl.cysavo.pda.android.alttaxishared.apiresponse;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.ClientShipmentAdditionalServiceData;

public class GetClientShipmentAdditionalServicesResponse {
    public ArrayList<ClientShipmentAdditionalServiceData> Services;
}
