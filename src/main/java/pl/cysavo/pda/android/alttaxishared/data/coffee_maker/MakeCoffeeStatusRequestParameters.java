/*
 * Status query parameters whose time field is spelled Timestamp, unlike the TimeStamp of the
 * sibling parameter classes.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeStatusRequestParameters {

    public long Timestamp;
    public String CommandUID;
}
