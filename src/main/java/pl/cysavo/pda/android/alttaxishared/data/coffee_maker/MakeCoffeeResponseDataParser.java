/*
 * Turns a JSON order reply string into a MakeCoffeeResponseData through a single
 * JsonUtils.fromJson call.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import app.util.BeaconScanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

public class MakeCoffeeResponseDataParser {

    private static Logger log = LoggerFactory.getLogger(BeaconScanner.class);

    /**
     * The parsed object is returned as is, so comparing Command with ResponseCommand is left to
     * the caller.
     */
    public MakeCoffeeResponseData parseBTResponse(String response)
    {
        return JsonUtils.fromJson(response, MakeCoffeeResponseData.class);
    }

}
