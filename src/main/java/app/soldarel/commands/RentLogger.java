/*
 * Writes a rental event to the local log and, when the engine has a current user, marks
 * application state as requested and forwards the event to the engine if rent data is present.
 */
package app.soldarel.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.SendRentInfoLogParams;

import app.selneria.engine.SelneRiaEngine;

public class RentLogger {
	protected static Logger logger = LoggerFactory.getLogger(RentLogger.class);

  public static void logRentEvent(RentData rentData, int objId, SendRentInfoLogParams.Events actionType, String data) {
    // A placeholder word is printed instead of the shipment id when rentData is null, so the log
    // line is still written.
    logger.info(actionType.toString() + ", shipmentId: " + (rentData != null ? rentData.ShipmentId : "brak") + ", objId: " + objId + ", data: " + data);
    if (SelneRiaEngine.hasCurrentUser()) {
      // The state request is raised even when rentData is null and nothing is sent.
      SelneRiaEngine.setApplicationStateRequested(true);
      if (rentData != null)
        SelneRiaEngine.sendRentInfoLog(rentData.ShipmentId, objId, actionType, data, null);
    }
  }
  
}
