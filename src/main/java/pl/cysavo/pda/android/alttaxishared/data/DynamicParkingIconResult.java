/*
 * A HashMap from Long keys to String values, with nothing added.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.HashMap;

public class DynamicParkingIconResult extends HashMap<Long, String> {
}
