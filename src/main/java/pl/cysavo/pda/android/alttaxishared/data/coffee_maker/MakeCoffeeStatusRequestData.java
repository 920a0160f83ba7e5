/*
 * Envelope for a make-coffee status query, pairing a Command string with Params that hold a
 * timestamp and CommandUID.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeStatusRequestData {

    public static String CommandString = "CoffeeMaker_GetMakeCoffeeStatus";
    public String Command;
    public MakeCoffeeStatusRequestParameters Params;
}
