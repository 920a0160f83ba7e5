/*
 * Holds the rental data, the scanned NFC UUID and the car service connection behind one lock, and
 * answers whether the car can be controlled. getBtCarData looks up the Bluetooth data for the
 * current UUID in the rental data. isCarControlReady also needs a bound service that has beacons
 * and reports being in range. isNfcUnpaired is true when a UUID is set but no rental entry matches
 * it.
 */
package app.soldarel.commands;

import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.services.BTCarControlService;

public class CarControlState {
    RentDataList rentData;
    String nfcUuid = null;
    /**
     * Guards every field; the query methods call one another while holding it, which works because
     * Java monitors are reentrant.
     */
    Object lock = new Object();
    CarControlActivity.CarServiceConnection connection = null;

    public BTCarControlServiceData getBtCarData() {
        synchronized (lock) {
            return rentData!=null ? rentData.getBTDataByNFCUUID(nfcUuid) : null;
        }
    }

    public String getNfcUuid() {
        synchronized (lock) {
            return nfcUuid;
        }
    }

    public void setConnection(CarControlActivity.CarServiceConnection connection) {
        synchronized (lock) {
            this.connection = connection;
        }
    }

    public void setRentData(RentDataList rentData) {
        synchronized (lock) {
            this.rentData = rentData;
        }
    }

    public boolean isCarControlReady() {
        synchronized (lock) {
            if (getBtCarData() != null && connection != null) {
                BTCarControlService service = connection.service;
                return service != null && service.hasBeacons() && connection.service.isInRange();
            }
            return false;
        }
    }

    public boolean isNfcUnpaired() {
        synchronized (lock) {
            return getBtCarData() == null && getNfcUuid() != null;
        }
    }

    public void setNfcUuid(String nfcUuid) {
        synchronized (lock) {
            this.nfcUuid = nfcUuid;
        }
    }
}
