/*
 * Serializable pair of a culture code and a URL for a promotion.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class PromoData implements Serializable {

    public String Culture;

    public String Url;
}
