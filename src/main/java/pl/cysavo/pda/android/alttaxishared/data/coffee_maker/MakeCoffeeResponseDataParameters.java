/*
 * Order reply data where StatusCode is a plain int; StatusCodes lists its named values from 0
 * InProgress to 4 IncorrectTime, compared through value.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public class MakeCoffeeResponseDataParameters {

    public long TimeStamp;
    public int StatusCode;
    public String CommandUID;

    public enum StatusCodes
    {
        InProgress(0),
        AuthorizationFailed(1),
        PaymentError(2),
        DeviceError(3),
        IncorrectTime(4);

        public int value;

        private StatusCodes(int value)
        {
            this.value = value;
        }
    }
}
