/*
 * Serializable holder for one drink's settings, one public int per quantity, paired with a Type
 * enum that numbers the same seven quantities 0 to 6 and gives each a Polish display label.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import java.io.Serializable;

public class CoffeeParameters implements Serializable {
    public int Volume;
    public int Temperature;
    public int Beans;
    public int Milk;
    public int Water;
    public int Sugar;
    public int Chocolate;
    public enum Type
    {
        Volume(0),
        Temperature(1),
        Beans(2),
        Milk(3),
        Water(4),
        Sugar(5),
        Chocolate(6);

        private int value;

        private Type(int i)
        {
            value = i;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Returns a fixed Polish label per constant, so any code that shows or concatenates a Type
         * gets this text instead of the constant name.
         */
        @Override
        public String toString() {
            if(this == Volume) return "Ilość kawy";
            if(this == Temperature) return "Temperatura";
            if(this == Beans) return "Ziarna";
            if(this == Milk) return "Ilość mleka";
            if(this == Water) return "Ilość wody";
            if(this == Sugar) return "Ilość cukru";
            if(this == Chocolate) return "Ilość czekolady";
            return "Nieznany";
        }
    }
}
