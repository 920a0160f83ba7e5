/*
 * Envelope for a machine state query; Command is not filled in from CommandString automatically.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class GetCoffeMachineStatusRequestData
{
    public String Command;
    public static final String CommandString = "CoffeeMaker_GetState";
    public GetCoffeeMachineStatusParameters Params;
}
