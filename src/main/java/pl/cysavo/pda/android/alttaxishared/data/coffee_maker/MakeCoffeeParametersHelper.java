/*
 * Holds a fixed table of listed quantities with (min, max) bounds for each drink kind, built once
 * in the private constructor of a lazily created singleton. GetParams tells a caller which
 * quantities a drink lists and GetRange gives the bounds of one of them; neither changes the
 * table. Drink kinds with no entry, HotMilk and Water, yield an empty set and null ranges.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;

public class MakeCoffeeParametersHelper {

    private static MakeCoffeeParametersHelper instance;

    /**
     * Builds the instance on the first call and returns that same instance on later calls, so the
     * table is filled once.
     */
    public static MakeCoffeeParametersHelper getInstance()
    {
        if(instance == null) instance = new MakeCoffeeParametersHelper();
        return instance;
    }

    /**
     * Each drink's inner map is put before the get calls that fill it, since get on an absent
     * drink returns null and the following put would throw NullPointerException. The field's null
     * initializer runs before this body, so the table built here is kept even though the field is
     * declared further down.
     */
    private MakeCoffeeParametersHelper()
    {
        CoffeeType2ParamsRange = new HashMap<>();
        // Every drink that lists Temperature uses 75 to 95, and Sugar is listed for no drink at
        // all.
        CoffeeType2ParamsRange.put(CoffeeType.Espresso, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        // Espresso lists three quantities, and GetRange(Espresso, Beans) returns (10, 13).
        CoffeeType2ParamsRange.get(CoffeeType.Espresso).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(10, 13));
        CoffeeType2ParamsRange.get(CoffeeType.Espresso).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(50, 55));
        CoffeeType2ParamsRange.get(CoffeeType.Espresso).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        CoffeeType2ParamsRange.put(CoffeeType.Ristretto, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        CoffeeType2ParamsRange.get(CoffeeType.Ristretto).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(10, 12));
        CoffeeType2ParamsRange.get(CoffeeType.Ristretto).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(30, 35));
        CoffeeType2ParamsRange.get(CoffeeType.Ristretto).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        CoffeeType2ParamsRange.put(CoffeeType.Doppio, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        CoffeeType2ParamsRange.get(CoffeeType.Doppio).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(13, 16));
        CoffeeType2ParamsRange.get(CoffeeType.Doppio).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(60, 70));
        CoffeeType2ParamsRange.get(CoffeeType.Doppio).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        CoffeeType2ParamsRange.put(CoffeeType.Lungo, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        CoffeeType2ParamsRange.get(CoffeeType.Lungo).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(10, 14));
        CoffeeType2ParamsRange.get(CoffeeType.Lungo).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(60, 80));
        CoffeeType2ParamsRange.get(CoffeeType.Lungo).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        CoffeeType2ParamsRange.put(CoffeeType.Americano, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        CoffeeType2ParamsRange.get(CoffeeType.Americano).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(14, 16));
        CoffeeType2ParamsRange.get(CoffeeType.Americano).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(60, 70));
        CoffeeType2ParamsRange.get(CoffeeType.Americano).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        // Americano is the only drink with a Water range, 50 to 110, which gives it four listed
        // quantities.
        CoffeeType2ParamsRange.get(CoffeeType.Americano).put(CoffeeParameters.Type.Water, new Pair<Integer, Integer>(50, 110));
        CoffeeType2ParamsRange.put(CoffeeType.EspressoMacchiato, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        CoffeeType2ParamsRange.get(CoffeeType.EspressoMacchiato).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(10, 14));
        // A pair whose min equals max pins the quantity to one value, here Volume at 50, as for
        // each milk coffee below.
        CoffeeType2ParamsRange.get(CoffeeType.EspressoMacchiato).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(50, 50));
        CoffeeType2ParamsRange.get(CoffeeType.EspressoMacchiato).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        CoffeeType2ParamsRange.get(CoffeeType.EspressoMacchiato).put(CoffeeParameters.Type.Milk, new Pair<Integer, Integer>(3, 5));
        CoffeeType2ParamsRange.put(CoffeeType.Cappuccino, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        CoffeeType2ParamsRange.get(CoffeeType.Cappuccino).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(10, 12));
        CoffeeType2ParamsRange.get(CoffeeType.Cappuccino).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(50, 50));
        CoffeeType2ParamsRange.get(CoffeeType.Cappuccino).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        CoffeeType2ParamsRange.get(CoffeeType.Cappuccino).put(CoffeeParameters.Type.Milk, new Pair<Integer, Integer>(10, 15));
        CoffeeType2ParamsRange.put(CoffeeType.Latte, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        CoffeeType2ParamsRange.get(CoffeeType.Latte).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(10, 14));
        CoffeeType2ParamsRange.get(CoffeeType.Latte).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(50, 50));
        CoffeeType2ParamsRange.get(CoffeeType.Latte).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        CoffeeType2ParamsRange.get(CoffeeType.Latte).put(CoffeeParameters.Type.Milk, new Pair<Integer, Integer>(20, 25));
        CoffeeType2ParamsRange.put(CoffeeType.Moccachino, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        CoffeeType2ParamsRange.get(CoffeeType.Moccachino).put(CoffeeParameters.Type.Beans, new Pair<Integer, Integer>(12, 16));
        CoffeeType2ParamsRange.get(CoffeeType.Moccachino).put(CoffeeParameters.Type.Volume, new Pair<Integer, Integer>(50, 50));
        CoffeeType2ParamsRange.get(CoffeeType.Moccachino).put(CoffeeParameters.Type.Temperature, new Pair<Integer, Integer>(75, 95));
        CoffeeType2ParamsRange.get(CoffeeType.Moccachino).put(CoffeeParameters.Type.Milk, new Pair<Integer, Integer>(15, 20));
        // Moccachino lists five quantities, more than any other drink, with Chocolate fixed at 50.
        CoffeeType2ParamsRange.get(CoffeeType.Moccachino).put(CoffeeParameters.Type.Chocolate, new Pair<Integer, Integer>(50, 50));
        CoffeeType2ParamsRange.put(CoffeeType.Chocco, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        // Chocco lists only Chocolate, fixed at 200, so GetParams(Chocco) returns a one-element
        // set.
        CoffeeType2ParamsRange.get(CoffeeType.Chocco).put(CoffeeParameters.Type.Chocolate, new Pair<Integer, Integer>(200, 200));
        CoffeeType2ParamsRange.put(CoffeeType.ChoccoMilk, new HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>());
        // ChoccoMilk fixes Milk at 25 and Chocolate at 50, leaving two listed quantities with no
        // room to vary.
        CoffeeType2ParamsRange.get(CoffeeType.ChoccoMilk).put(CoffeeParameters.Type.Milk, new Pair<Integer, Integer>(25, 25));
        CoffeeType2ParamsRange.get(CoffeeType.ChoccoMilk).put(CoffeeParameters.Type.Chocolate, new Pair<Integer, Integer>(50, 50));
    }

    // For each coffee type: the adjustable parameters and their (min, max) range
    private HashMap<CoffeeType, HashMap<CoffeeParameters.Type, Pair<Integer, Integer>>> CoffeeType2ParamsRange = null;
    /**
     * Copies the drink's key set into a new HashSet, so callers may change the result without
     * touching the table; an unlisted drink or null gives an empty set. Latte, for instance,
     * yields Beans, Volume, Temperature and Milk in no set order.
     */
    public HashSet<CoffeeParameters.Type> GetParams(CoffeeType kawaType)
    {
        HashSet<CoffeeParameters.Type> result = new HashSet<>();
        if(CoffeeType2ParamsRange.containsKey(kawaType)) result.addAll(CoffeeType2ParamsRange.get(kawaType).keySet());
        return result;
    }

    /**
     * Returns the stored Pair itself, read through first and second, or null when the drink or the
     * quantity is not listed; GetRange(Espresso, Milk) is null while GetRange(Cappuccino, Milk)
     * gives (10, 15).
     */
    public Pair<Integer, Integer> GetRange(CoffeeType kawaType, CoffeeParameters.Type param)
    {
        if(CoffeeType2ParamsRange.containsKey(kawaType) && CoffeeType2ParamsRange.get(kawaType).containsKey(param)) return CoffeeType2ParamsRange.get(kawaType).get(param);
        return null;
    }
}
