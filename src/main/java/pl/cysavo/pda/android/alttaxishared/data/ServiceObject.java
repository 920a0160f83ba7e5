/*
 * Base for service records exchanged with the server. Ids come as prefix_number strings, and the
 * getters parse the number after the first separator. Photo names are turned into URLs under the
 * server's photo path. Subclasses supply their own photo list through the abstract getPhotoUrls.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;

import app.selneria.engine.SelneRiaEngine;
import app.model.Identifiable;

import pl.garbevio.m.comboclientmobile.model.StringArrayList;

public abstract class ServiceObject implements Serializable, Identifiable
{
    public static final String API_PHOTO_PART = "/proxy/service/v1/photos/", SERVER_ID_OBJECT_ID_SEPARATOR = "_";

    public String operator_id;
    public String obj_id;
    public Long id;
    public Short status;

    @Override
    public boolean meetsCondition(CharSequence keyWord)
    {
        return false;
    }

    /**
     * The id is unboxed from a Long, so it must be set before this is called.
     */
    @Override
    public long getId()
    {
        return id;
    }

    /**
     * Parses the text after the first separator: "srv_42" gives 42. Without a separator, indexOf
     * gives -1, so the whole string is parsed and "42" also gives 42. Non-numeric text throws
     * NumberFormatException.
     */
    public int getObjId()
    {
        return Integer.parseInt(obj_id.substring(obj_id.indexOf(SERVER_ID_OBJECT_ID_SEPARATOR) + 1));
    }

    public int getOperatorId()
    {
        return Integer.parseInt(operator_id.substring(operator_id.indexOf(SERVER_ID_OBJECT_ID_SEPARATOR) + 1));
    }

    /**
     * A null list gives an empty list. The test matches "http" anywhere in the text, ignoring
     * case. Example: "a.jpg" becomes the base URL, then "/proxy/service/v1/photos/", then "a.jpg".
     */
    protected ArrayList<String> getPhotoUrls(ArrayList<String> photos)
    {
        ArrayList<String> photoUrls = new StringArrayList();

        if(photos == null)
        {
            return photoUrls;
        }

        // absolute urls are kept, bare photo names are resolved against the server
        for (String photo : photos)
        {
            if (photo.toLowerCase().contains("http"))
            {
                photoUrls.add(photo);
            } else {
                photoUrls.add(SelneRiaEngine.getBaseUrl() + API_PHOTO_PART + photo);
            }
        }

        return photoUrls;
    }

    public abstract ArrayList<String> getPhotoUrls();

    /**
     * Builds the prefix_number form that getObjId parses, so setObjId("srv", 42) then getObjId()
     * gives 42.
     */
    public void setObjId(String prefix, int objId)
    {
        obj_id = prefix + "_" + objId;
    }
}
