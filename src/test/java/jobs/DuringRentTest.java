package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import app.controller.BaseController;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ObjectCommands;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjRelationData;
import start.AppTest;
import start.Screens;

/** Job 16: during a rent, lock and unlock for a stop-over, open the battery cover, find the car by its NFC tag. */
public class DuringRentTest extends AppTest {

    private static <T> RequestEngine.Callback<T> into(AtomicReference<Object> out) {
        return new RequestEngine.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                out.set(data != null ? data : "ok");
            }

            @Override
            public void onError(int errorCode) {
                out.set(errorCode);
            }

            @Override
            public void onFinished() {
            }
        };
    }

    private static BaseController.BaseResultCallback<Void> done(AtomicReference<Object> out) {
        return new BaseController.BaseResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                out.set("ok");
            }

            @Override
            public void onError(int errorCode) {
                out.set(errorCode);
            }
        };
    }

    private JsonObject carState() {
        return server.getStore().inputStates.get(101);
    }

    @Test
    public void aStopOverChecksTheParkingLocksTheCarAndUnlocksItAgain() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(101);

        // the parking check the main screen makes before a stop-over
        AtomicReference<Object> parking = new AtomicReference<>();
        SelneRiaEngine.getCurrentParking(rent.ShipmentId, rent.ObjId, host.rentController().findParkingBeacons(rent),
                RentParkingData.RentParkingModes.StopOver, true, into(parking));
        Screens.waitFor(() -> parking.get() != null, 10000);
        RentParkingData zone = (RentParkingData) parking.get();
        assertTrue(zone.IsParkingAllowed);
        assertEquals("Strefa Centrum", zone.AreaName);
        assertEquals(Long.valueOf(0), zone.StopOverCost);

        // allowed and free: the car is locked
        AtomicReference<Object> closed = new AtomicReference<>();
        host.rentController().closeObjForRent(car, rent, true, false, false, car.ObjName, 503, done(closed));
        RentHost.waitRunning(() -> closed.get() != null, 15000);
        assertEquals("ok", closed.get());
        assertFalse(carState().get("LocksOpen").getAsBoolean());
        assertTrue(carState().get("StarterLock").getAsBoolean());

        // back at the car: unlocked with the starter lock off
        AtomicReference<Object> opened = new AtomicReference<>();
        host.rentController().openObjForRent(car, rent, null, false, car.ObjName, done(opened));
        RentHost.waitRunning(() -> opened.get() != null, 15000);
        assertEquals("ok", opened.get());
        assertTrue(carState().get("LocksOpen").getAsBoolean());
        assertFalse(carState().get("StarterLock").getAsBoolean());
        // each command reported done: close (2), then open with starter lock off
        RentHost.waitRunning(() -> server.getStore().reports.get("objActions").size() == 2, 5000);
        assertEquals(2, server.getStore().reports.get("objActions").size());
    }

    @Test
    public void theBatteryCoverCommandGoesToTheRentedCar() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(101);

        ObjectCommands.openBatteryCover(host, host.getPendingState(), rent.ShipmentId, car, car.ObjName, null);
        RentHost.waitRunning(() -> server.getStore().guids.size() > 0, 10000);

        JsonObject command = server.getStore().guids.values().iterator().next();
        assertEquals("OpenBattery", command.get("Command").getAsString());
        assertEquals(101, command.get("ObjId").getAsInt());
    }

    @Test
    public void aCarsNfcTagFindsTheCar() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentHost.startedRent(server, 101);

        AtomicReference<Object> found = new AtomicReference<>();
        SelneRiaEngine.getObjByNfc("04A1B2C3D4", into(found));
        Screens.waitFor(() -> found.get() != null, 10000);
        ObjRelationData relation = (ObjRelationData) found.get();
        assertEquals(101, relation.ObjId);
        // the object the main screen selects for the tag: the car itself, it has no base
        assertEquals(101, relation.MasterObjId);

        AtomicReference<Object> unknown = new AtomicReference<>();
        SelneRiaEngine.getObjByNfc("FFFFFFFF", into(unknown));
        Screens.waitFor(() -> unknown.get() != null, 10000);
        assertTrue(unknown.get() instanceof Integer);
    }
}
