/*
 * Bundles a shipment id, a point RFID code and two flags with the state fields inherited from
 * ObjStateData, so the whole set can travel as one value. serialize writes an instance with Java
 * object serialization and encodes the bytes as Base64 text; deserialize decodes that text and
 * reads the object back. Both catch every exception, print it and return null, so callers get
 * either a complete object or string, or null.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.garbevio.m.comboclientmobile.tools.ObjectCopyHelper;

public class StopUsageParams extends ObjStateData
{
    public int ShipmentId;
    public String PointRfidCode;
    public Boolean FinishUnconditionally;
    public Boolean SetObjActive;

    /**
     * The primitive finishUnconditionally is boxed into its Boolean field, so that field is never
     * null here; setObjActive is stored as given and may be null.
     */
    public StopUsageParams(int shipmentId, ObjStateData objState, String pointRfidCode, boolean finishUnconditionally, Boolean setObjActive)
    {
        this.ShipmentId = shipmentId;
        this.PointRfidCode = pointRfidCode;
        this.FinishUnconditionally = finishUnconditionally;
        this.SetObjActive = setObjActive;

        // With a null objState the copy is skipped and the inherited fields keep their constructed
        // values.
        if(objState != null) {
            ObjectCopyHelper.copy(objState, this, ObjStateData.class);
        }
    }

    public static StopUsageParams deserialize(String sparams) {
        StopUsageParams paramsObj = null;
        try {
            byte[] data = Base64.decode(sparams, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(data));
            // A stream holding another type makes the cast throw ClassCastException, which is
            // caught below like a bad Base64 or stream error, leaving the result null.
            paramsObj = (StopUsageParams) ois.readObject();
            ois.close();
        }catch(Exception e){
            System.out.println(e);
        }
        return paramsObj;
    }

    public static String serialize(StopUsageParams paramsObj) {
        String result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(paramsObj);
            // The stream is closed before toByteArray so its buffered bytes reach out first;
            // Base64.DEFAULT output contains line breaks, which the Base64.DEFAULT decode in
            // deserialize accepts.
            os.close();
            result = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        }catch(Exception e) {
            System.out.println(e);
        }
        return result;
    }
}
