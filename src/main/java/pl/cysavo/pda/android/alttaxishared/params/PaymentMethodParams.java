/*
 * Stores the chosen payment method as an int and offers one check per method, each comparing the
 * int with the matching enum value. The field defaults to 0, which is Card, so an unset instance
 * reads as a card payment.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.io.Serializable;

public class PaymentMethodParams implements Serializable {

    /**
     * Must hold one of the PaymentMethods codes; any other number makes every is-check return
     * false.
     */
    public int PaymentMethod;

    public boolean isBlik() {
        return PaymentMethod == PaymentMethods.Blik.getValue();
    }

    public boolean isLink() {
        return PaymentMethod == PaymentMethods.Link.getValue();
    }

    public boolean isCoupon() {
        return PaymentMethod == PaymentMethods.Coupon.getValue();
    }

    public boolean isCard() {
        return PaymentMethod == PaymentMethods.Card.getValue();
    }

    public boolean isMailLink() {
        return PaymentMethod == PaymentMethods.MailLink.getValue();
    }

    /**
     * Codes 0 to 4 follow declaration order; changing a value changes what stored ints mean.
     */
    public enum PaymentMethods {
        Card(0),
        MailLink(1),
        Blik(2),
        Link(3),
        Coupon(4);

        private int value;

        PaymentMethods(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
