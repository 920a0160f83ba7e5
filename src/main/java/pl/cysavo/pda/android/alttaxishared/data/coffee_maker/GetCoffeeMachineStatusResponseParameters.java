/*
 * State reply data where Status is a plain int; Statuses lists its named values, 0 OK, 1 Error and
 * 2 Busy, to compare through value.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class GetCoffeeMachineStatusResponseParameters {

    public long TimeStamp;
    public int Status;
    public int StatusCode;

    public enum Statuses
    {
        OK(0),
        Error(1),
        Busy(2);

        public int value;

        private Statuses(int value)
        {
            this.value = value;
        }
    }
}
