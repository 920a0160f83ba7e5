/*
 * Envelope for a drink order, pairing a Command string with the order parameters.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeRequestData {

    public String Command;
    public static String CommandString = "AT_MakeCoffee";
    public MakeCoffeeParameters Params;
}
