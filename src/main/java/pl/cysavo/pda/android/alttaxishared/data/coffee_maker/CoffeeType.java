/*
 * Numbers the thirteen drink kinds from 1 to 13, and fromValue maps a received number back to its
 * constant by a linear scan.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public enum CoffeeType {
    Espresso (1),
    Americano (2),
    Lungo (3),
    Moccachino (4),
    HotMilk (5),
    Cappuccino (6),
    Latte (7),
    Chocco (8),
    ChoccoMilk (9),
    Water (10),
    Ristretto (11),
    Doppio (12),
    EspressoMacchiato (13);

    private int value;

    private CoffeeType(int i)
    {
        value = i;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Returns null for any number outside 1 to 13, such as 0 or 14, so callers must check the
     * result before use.
     */
    public static CoffeeType fromValue(int i)
    {
        for(CoffeeType t : CoffeeType.values())
        {
            if(t.getValue() == i) return t;
        }
        return null;
    }
}
