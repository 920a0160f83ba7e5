package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

import app.controller.BaseController;
import app.dashboard.viewmodel.AppContext;
import app.soldarel.commands.ObjectCommands;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import start.AppTest;

/** During a rent, lock and unlock for a stop-over, open the battery cover; the car found by its NFC tag or QR code. */
public class DuringRentTest extends AppTest {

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
        Intent afterSignIn = signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        MainActivity screen = main.prepare().open(afterSignIn, 101).get();
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(101);

        // the screen learns from its lock-state poll that the rented car is open
        assertTrue(main.services.waitServing(() -> main.controllerOfScreen().isObjUnlocked(101), 15000));
        // the user taps the control button: the parking (Strefa Centrum, free) is checked and the stop-over asked
        screen.findViewById(R.id.fabSpeedDial).performClick();
        AlertDialog asked = RentHost.waitForAlert(10000);
        assertEquals(screen.getString(R.string.stopOverFree), RentHost.message(asked));
        RentHost.press(asked, screen.getString(R.string.buttonContinue));

        // the car is locked
        assertTrue(RentHost.waitRunning(() -> !carState().get("LocksOpen").getAsBoolean(), 15000));
        assertTrue(carState().get("StarterLock").getAsBoolean());

        // back at the car: unlocked with the starter lock off (from the car's NFC tag, whose context rides along)
        AtomicReference<Object> opened = new AtomicReference<>();
        main.controllerOfScreen().openObjForRent(car, rent, " IN\n", false, car.ObjName, done(opened));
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
        // the command is reported done
        assertTrue(RentHost.waitRunning(() -> server.getStore().reports.containsKey("objActions"), 5000));
        assertEquals(1, server.getStore().reports.get("objActions").size());
    }

    private final RentHost.Main main = new RentHost.Main();

    @After
    public void closeMain() {
        main.close();
    }

    /** What Android hands the screen when the phone touches a tag with the given id (foreground dispatch). */
    static Intent tagTouched(byte[] id) {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Tag tag = Tag.createMockTag(id, new int[]{TagTechnology.NFC_A}, new Bundle[]{nfcA}, System.currentTimeMillis());
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
    }

    @Test
    public void touchingACarsNfcTagSelectsTheCarOnTheMainScreen() throws Exception {
        Intent afterSignIn = signIn(launch(), COMPANY, USER, PASSWORD);
        main.prepare().open(afterSignIn, 101);
        assertFalse(main.selectedPanel().contains("Toyota Corolla WX 1234A"));

        // the tag on the Toyota (04A1B2C3D4): the server names the car, the screen selects it
        main.controller.newIntent(tagTouched(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4}));
        assertTrue(main.selectedPanel().toString(),
                RentHost.waitRunning(() -> main.selectedPanel().contains("Toyota Corolla WX 1234A"), 30000));
    }

    @Test
    public void scanningACarsQrCodeOnTheMainScreenSelectsTheCarToTakeIt() throws Exception {
        Intent afterSignIn = signIn(launch(), COMPANY, USER, PASSWORD);
        MainActivity screen = main.prepare().open(afterSignIn, 102).get();

        // the scanner (zxing) hands back the QR code on the Skoda: the unlock link with its id
        Shadows.shadowOf(screen).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "https://easyshare.page.link/unlock/102"));
        assertTrue(main.selectedPanel().toString(),
                RentHost.waitRunning(() -> main.selectedPanel().contains("Skoda Fabia WX 5678B"), 15000));
    }
}
