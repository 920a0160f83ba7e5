/*
 * Serializable result of activating a code, carrying a numeric status and code type. Two nested
 * enums map readable names to the integers stored in Status and CodeType.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class ActivateCodeResponse implements Serializable {
    public int Status;
    public String Code;
    public int CodeType;

    public ActivateCodeResponse() { }

    /**
     * Stores only the numeric value of the chosen type, e.g. FutureReservationCode gives CodeType
     * 1; Status and Code stay at their defaults of 0 and null.
     */
    public ActivateCodeResponse(CodeTypes codeType) {
        CodeType = codeType.getValue();
    }

    /**
     * Status numbers that the int Status field is compared against through getValue.
     */
    public enum Statuses {
        Unknown(0), Pending(1), CompletedSuccessfully(2), Error(3), ErrorDifferentEmail(4),;

        private int value;

        Statuses(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CodeTypes {
        Unknown(0), FutureReservationCode(1);

        private int value;

        CodeTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
