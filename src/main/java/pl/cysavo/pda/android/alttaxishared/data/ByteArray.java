/*
 * Named list of boxed bytes that adds no behaviour to ArrayList.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class ByteArray extends ArrayList<Byte> {
    public ByteArray() {
        super();
    }
}
