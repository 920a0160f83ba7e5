/*
 * Envelope for the order reply, whose acknowledgement command text is kept in ResponseCommand.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeResponseData {

    public String Command;
    public static final String ResponseCommand = "AT_MakeCoffeeAck";
    public MakeCoffeeResponseDataParameters Params;
}
