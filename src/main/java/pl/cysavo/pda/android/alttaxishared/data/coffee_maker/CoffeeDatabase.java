package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import androidx.room.i_2;

/**
 * Room database holding the CoffeeData table; userDao hands out its DAO.
 */
public abstract class CoffeeDatabase extends i_2 {
    public abstract CoffeeDao userDao();

}
