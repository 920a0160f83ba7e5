/*
 * Order payload for one drink; the drink type and payment type travel as plain ints and CommandUID
 * as a string.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeParameters {

    public String UserToken;
    public long TimeStamp;
    public int Type;
    public CoffeeParameters CoffeeParams;
    public boolean WithSugar;
    public String CommandUID;
    public int PaymentType;
}
