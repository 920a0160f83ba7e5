/*
 * Bit flags packed into a single numeric additional status, each constant owning one distinct bit,
 * so several flags can be set at once.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public enum AdditionalStatusMask {
    SelneRia_CardMissingMailSent(0x01),
    SelneRia_RentRequiresApproval(0x02),
    SelneRia_CanSwitchBetweenPrivateAndCompany(0x04),
    ;

    private int value;

    AdditionalStatusMask(int value) {
        this.value = value;
    }

    /**
     * The int mask widens to long before the AND. For value 0x05,
     * CanSwitchBetweenPrivateAndCompany (0x04) gives 4 > 0, so true; RentRequiresApproval (0x02)
     * gives 0, so false.
     */
    public static boolean isPresent(long value, AdditionalStatusMask additionalStatusMask) {
        return (value & additionalStatusMask.getValue()) > 0;
    }

    public int getValue() {
        return value;
    }
}
