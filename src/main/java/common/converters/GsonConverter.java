package common.converters;

import com.google.gson.Gson;

import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

/**
 * Base of the converters that keep an object in a TEXT column as JSON. They share the Gson that
 * reads and writes the server's JSON, so dates inside the stored objects use the same format.
 */
public abstract class GsonConverter {
    protected static final Gson gson = JsonUtils.getGson();
}
