/*
 * Parses a JSON status reply into a MakeCoffeeStatusResponseData through one JsonUtils.fromJson
 * call and returns it unchecked, so the caller compares Command with ResponseCommand where needed.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import app.util.BeaconScanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

public class MakeCoffeeStatusResponseParser {

    private static Logger log = LoggerFactory.getLogger(BeaconScanner.class);

    public MakeCoffeeStatusResponseData parseBTResponse(String response)
    {
        return JsonUtils.fromJson(response, MakeCoffeeStatusResponseData.class);
    }
}
