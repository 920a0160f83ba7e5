/*
 * Parameters of a machine state query, carrying only a long timestamp.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class GetCoffeeMachineStatusParameters {

    public long TimeStamp;
}
