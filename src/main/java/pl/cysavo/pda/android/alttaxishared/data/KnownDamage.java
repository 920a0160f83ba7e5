/*
 * A known damage record built on ServiceObject, holding timestamps, a description, photos and the
 * affected vehicle element stored as a short code. The nested VehicleElementTypes enum turns those
 * codes back into constants and into localized text, and KnownDamagesStatus defines the status
 * codes. Photo URLs come from the inherited getPhotoUrls helper applied to the photos list.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.easysharebusiness.R;

public class KnownDamage extends ServiceObject {
    public DateTime creation_time;
    public String description;
    public java.lang.Integer index;
    public ArrayList<String> photos;
    public ArrayList<String> photos_base64;
    public DateTime repair_schedule_time;
    /**
     * Code of a VehicleElementTypes constant, from 0 to 14. Because it is a Short, passing a null
     * value to the short-taking enum methods throws NullPointerException on unboxing.
     */
    public Short vehicle_element;
    public Boolean visible_for_users;
    public java.lang.Integer number;

    /**
     * Status codes as shorts: 0 Active, 1 Solved, 2 Cancelled.
     */
    public enum KnownDamagesStatus implements Serializable {
        Active((short) 0),
        Solved((short) 1),
        Cancelled((short) 2);

        private short value;

        KnownDamagesStatus(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }

    /**
     * Codes run from 0 to 14 with no gaps, in declaration order. from and getDescription compare
     * each code explicitly, so a new constant must be added to both.
     */
    public enum VehicleElementTypes implements Serializable {

        Front((short) 0),
        LeftFront((short) 1),
        RightFront((short) 2),
        LeftSide((short) 3),
        RightSide((short) 4),
        Rear((short) 5),
        LeftRear((short) 6),
        RightRear((short) 7),
        Interior((short) 8),
        Roof((short) 9),
        LeftFrontWheel((short) 10),
        RightFrontWheel((short) 11),
        LeftRearWheel((short) 12),
        RightRearWheel((short) 13),
        Chassis((short) 14);

        private short value;

        VehicleElementTypes(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }

        /**
         * Maps a code back to its constant by checking each constant in turn; for example, 12
         * gives LeftRearWheel.
         */
        public static VehicleElementTypes from(short value) {
            if (value == VehicleElementTypes.Front.getValue()) {
                return VehicleElementTypes.Front;
            } else if (value == VehicleElementTypes.LeftFront.getValue()) {
                return VehicleElementTypes.LeftFront;
            } else if (value == VehicleElementTypes.RightFront.getValue()) {
                return VehicleElementTypes.RightFront;
            } else if (value == VehicleElementTypes.LeftSide.getValue()) {
                return VehicleElementTypes.LeftSide;
            } else if (value == VehicleElementTypes.RightSide.getValue()) {
                return VehicleElementTypes.RightSide;
            } else if (value == VehicleElementTypes.Rear.getValue()) {
                return VehicleElementTypes.Rear;
            } else if (value == VehicleElementTypes.LeftRear.getValue()) {
                return VehicleElementTypes.LeftRear;
            } else if (value == VehicleElementTypes.RightRear.getValue()) {
                return VehicleElementTypes.RightRear;
            } else if (value == VehicleElementTypes.Interior.getValue()) {
                return VehicleElementTypes.Interior;
            } else if (value == VehicleElementTypes.Roof.getValue()) {
                return VehicleElementTypes.Roof;
            } else if (value == VehicleElementTypes.LeftFrontWheel.getValue()) {
                return VehicleElementTypes.LeftFrontWheel;
            } else if (value == VehicleElementTypes.RightFrontWheel.getValue()) {
                return VehicleElementTypes.RightFrontWheel;
            } else if (value == VehicleElementTypes.LeftRearWheel.getValue()) {
                return VehicleElementTypes.LeftRearWheel;
            } else if (value == VehicleElementTypes.RightRearWheel.getValue()) {
                return VehicleElementTypes.RightRearWheel;
            } else if (value == VehicleElementTypes.Chassis.getValue()) {
                return VehicleElementTypes.Chassis;
            } else {
                // Any code outside 0 to 14, such as 15 or -1, throws a RuntimeException rather
                // than returning null.
                throw new RuntimeException("Value of enum VehicleElementTypes: " + value + " is not supported");
            }
        }

        /**
         * Unlike from, this method does not throw on an unknown code; it falls through to the
         * UNKNOWN string.
         */
        public static String getDescription(Context context, short value, boolean isInFieldService) {
            if (value == Front.getValue()) {
                return context.getString(R.string.FRONT);
            } else if (value == LeftFront.getValue()) {
                return context.getString(R.string.LEFT_FRONT);
            } else if (value == RightFront.getValue()) {
                return context.getString(R.string.RIGHT_FRONT);
            } else if (value == LeftSide.getValue()) {
                return context.getString(R.string.LEFT_SIDE);
            } else if (value == RightSide.getValue()) {
                return context.getString(R.string.RIGHT_SIDE);
            } else if (value == Rear.getValue()) {
                return context.getString(R.string.REAR);
            } else if (value == LeftRear.getValue()) {
                return context.getString(R.string.LEFT_REAR);
            } else if (value == RightRear.getValue()) {
                return context.getString(R.string.RIGHT_REAR);
            } else if (value == Interior.getValue()) {
                return context.getString(R.string.INTERIOR);
            } else if (value == Roof.getValue()) {
                return context.getString(R.string.ROOF);
            } else if (value == LeftFrontWheel.getValue()) {
                // When isInFieldService is false, all four wheel codes (10 to 13) return the same
                // WHEEL string. When it is true, each wheel gets its own positional string.
                return context.getString(isInFieldService ? R.string.LEFT_FRONT_WHEEL : R.string.WHEEL);
            } else if (value == RightFrontWheel.getValue()) {
                return context.getString(isInFieldService ? R.string.RIGHT_FRONT_WHEEL : R.string.WHEEL);
            } else if (value == LeftRearWheel.getValue()) {
                return context.getString(isInFieldService ? R.string.LEFT_REAR_WHEEL : R.string.WHEEL);
            } else if (value == RightRearWheel.getValue()) {
                return context.getString(isInFieldService ? R.string.RIGHT_REAR_WHEEL : R.string.WHEEL);
            } else if (value == Chassis.getValue()) {
                return context.getString(R.string.CHASSIS);
            }

            return context.getString(R.string.UNKNOWN);
        }
    }

    @Override
    public ArrayList<String> getPhotoUrls() {
        return getPhotoUrls(photos);
    }
}
