package pl.cysavo.pda.android.shared.data;

/**
 * Request of /client/getObjMediaData: objects and media types (ClientObjMediaData.MediaTypes).
 */
public class ObjMediaDataParams {
    public Integer[] ObjIds;
    public long[] MediaTypes;

    public ObjMediaDataParams() {
    }
}
