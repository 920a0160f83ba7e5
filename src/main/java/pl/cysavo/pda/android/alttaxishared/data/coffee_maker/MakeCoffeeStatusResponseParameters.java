package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeStatusResponseParameters {

    public long TimeStamp;
    /**
     * Holds a StatusCodes value. Values from Init up to (not including) Success are the steps of a
     * drink being made.
     */
    public int Status;
    public String CommandUID;

    public enum StatusCodes
    {
        Init(1),
        Success(6),
        Error(7),
        NoCup(8),
        NoCoffeeYet(9);

        public int value;

        private StatusCodes(int value)
        {
            this.value = value;
        }
    }
}
