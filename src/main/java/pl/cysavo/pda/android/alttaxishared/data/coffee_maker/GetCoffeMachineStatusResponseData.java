/*
 * Reply envelope for a state query, pairing a Command string with status parameters; CommandString
 * holds the acknowledgement text.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class GetCoffeMachineStatusResponseData
{
    public String Command;
    public static final String CommandString = "CoffeeMaker_GetStateAck";
    public GetCoffeeMachineStatusResponseParameters Params;
}
