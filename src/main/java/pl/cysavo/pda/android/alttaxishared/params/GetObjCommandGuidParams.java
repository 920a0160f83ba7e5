/*
 * Adds a command string to the shipment id inherited from ObjGuidParams; the empty constructor
 * leaves both unset.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania wykonania komendy na pojeździe
 */
public class GetObjCommandGuidParams extends ObjGuidParams {
    public String Command;

    public GetObjCommandGuidParams() {

    }

    public GetObjCommandGuidParams(int shipmentId, String command) {
        super(shipmentId);
        Command = command;
    }
}
