/*
 * Envelope for a make-coffee status reply, with its command text held in ResponseCommand.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeStatusResponseData {

    public String Command;
    public static final String ResponseCommand = "CoffeeMaker_MakeCoffeeStatus";
    public MakeCoffeeStatusResponseParameters Params;
}
