package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cost and availability of an object for the time range the user asked about. Costs in
 * pennies. Availability values from Available upwards mean the object can be taken.
 */
public class ClientCostData implements Serializable {
    public enum Availabilities {
        NotAvailableTimeRange(0),
        NotAvailableMaxPersons(1),
        NotAvailableOpeningHours(2),
        NotAvailablePaymentType(3),
        NotAvailablePaymentTypePrivate(4),
        NotAvailablePaymentTypeCompany(5),
        NotAvailableForStart(6),
        NotAvailableMaximalStartCapacityExceeded(7),
        Available(10),
        AvailableLimited(11);

        private final int value;

        Availabilities(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public int Availability;
    public double TotalCost;
    public int DistanceIncludedInTotalCost;
    public double CostPerKilometerNotIncludedInTotalCost;
    public ArrayList<String> ReservationUserEmails;
    public ArrayList<ClientShipmentCancelPolicyData> CancelPolicies;

    public ClientCostData() {
    }
}
