/*
 * A serializable type with no fields and only an empty constructor.
 */
package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

public class ObjInputMapData implements Serializable {

    public ObjInputMapData() {
    }
}
