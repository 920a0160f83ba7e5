/*
 * Serializable client bonus record with an id, URL and optional BigDecimal cost modifier. The int
 * Type and RentState fields sit beside two enums whose getValue gives the numbers named Survey,
 * DuringUsage and so on.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class ClientBonusData implements Serializable {
    public int Id;
    public int Type;
    public int RentState;
    public String Url;
    public BigDecimal CostModifier;

    public ClientBonusData() {
    }

    public enum Types {
        Unknown(0),
        Survey(1),
        ;

        private int value;

        Types(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Numbers for the stages of a rent: before, during and after usage, with 0 for unknown.
     */
    public enum RentStates {
        Unknown(0),
        BeforeStartUsage(1),
        DuringUsage(2),
        AfterFinishUsage(3),
        ;

        private int value;

        RentStates(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
