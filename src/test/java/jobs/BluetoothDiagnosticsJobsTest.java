/*
 * Checks the Bluetooth diagnostics screens end to end. After sign-in, a car module is put on the
 * test radio. The scan list must show exactly one device, named by the fleet's car. Tapping that
 * row must open the device terminal, which links to the module, turns on its notifications and
 * logs the two state bytes the module was built with.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.BluetoothDiagnosticsDeviceActivity;
import pl.cysavo.pda.android.shared.activities.BluetoothDiagnosticsListActivity;
import pl.cysavo.pda.android.shared.fragments.BluetoothObjRecyclerFragment;
import standin.BleCarModule;
import start.AppTest;
import start.Screens;

/** Bluetooth diagnostics: device scan list and the device terminal, against a car module stand-in. */
public class BluetoothDiagnosticsJobsTest extends AppTest {

    @Before
    public void freshProcess() throws Exception {
        SignInTest.forgetEarlierTests();
    }

    @Test
    public void scanListsTheCarModuleAndTheTerminalShowsWhatItAnswers() throws Exception {
        LoginActivity login = launch();
        signIn(login, COMPANY, USER, PASSWORD);
        // Both started-activity queues are drained after sign-in, so the later peek after the row
        // tap sees only the intent the list started.
        shadowOf(login).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GattRadio.bluetoothOn();
        // The two bytes 0x0B and 0x01 are what the terminal must later log as "[0B01]".
        BleCarModule module = new BleCarModule("CA500000-0102-4C0F-8000-000000000102", "00:11:22:33:44:66", new byte[] {0x0B, 0x01});
        // Waits on this radio run through ServiceJobsTest::waitLive as their waiting loop.
        GattRadio<BleCarModule> radio = new GattRadio<>(module, ServiceJobsTest::waitLive);
        // the module goes by its Bluetooth id as the device's name
        shadowOf(radio.device).setName(module.getBluetoothId());
        // the main screen has synced the fleet by now; here a rent screen does it
        RentHost.open(102);
        BluetoothDiagnosticsListActivity list = Robolectric.buildActivity(BluetoothDiagnosticsListActivity.class).setup().get();
        BluetoothObjRecyclerFragment devices = (BluetoothObjRecyclerFragment) list.getSupportFragmentManager().findFragmentById(R.id.bluetooth_obj_list);

        radio.advertise();
        // Exactly one entry is required, so the row at adapter position 0 can only be this module.
        assertTrue(radio.waitFor(() -> devices.getData().size() == 1, 3000));
        // The row shows the car's fleet name and plate rather than the Bluetooth id. That text is
        // only available because RentHost.open(102) synced the fleet beforehand.
        assertTrue(Screens.visibleTexts(list).toString(), Screens.visibleTexts(list).toString().contains("Skoda Fabia WX 5678B"));

        RecyclerView rows = devices.getView().findViewById(R.id.bluetooth_obj_recycler_view);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(radio.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 2000));
        Activity next = Screens.startNext(list);
        assertTrue(String.valueOf(next), next instanceof BluetoothDiagnosticsDeviceActivity);

        TextView log = next.findViewById(R.id.terminal_log);
        // The terminal log only passes this check once the link is up and the module's answer
        // carrying the bytes 0B 01 has arrived.
        assertTrue(radio.waitFor(() -> log.getText().toString().contains("TX:     BS [0B01]"), 5000));
        assertTrue(log.getText().toString(), log.getText().toString().contains(next.getString(R.string.connected)));
        assertTrue(radio.module.isNotifying());
        // The device name field shows the module's address, not the name set on the shadow device
        // above.
        assertEquals("00:11:22:33:44:66", ((TextView) next.findViewById(R.id.terminal_device_name)).getText().toString());
    }
}
