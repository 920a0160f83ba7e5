/*
 * Shows a two-tab diagnostics screen for one BLE device: a terminal tab that logs received, sent
 * and state traffic, and a data tab that receives decoded payload bytes. Connection events arrive
 * through the BleTerminalActivity callbacks. These forward to whichever fragments the pager
 * adapter has stored in two fields, and events are dropped while a tab does not exist. The toolbar
 * menu shows connect or disconnect based on the connected flag and opens a settings dialog.
 * Confirming that dialog stores a hex encryption key in the default shared preferences, and
 * onCreateContent loads it from there.
 */
package pl.cysavo.pda.android.shared.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pl.cysavo.pda.android.easysharebusiness.R;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.Callable;

import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.cysavo.pda.android.shared.fragments.BluetoothDiagnosticSettingsFragment;
import pl.cysavo.pda.android.shared.fragments.DataFragment;
import pl.cysavo.pda.android.shared.fragments.TerminalFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.tools.CryptoUtils;

public class BluetoothDiagnosticsDeviceActivity extends BleTerminalActivity implements Toolbar.OnMenuItemClickListener, AsyncDialogFragment.ChoiceListener {
    private ViewPager viewPager;
    private DiagnosticsPagerAdapter pagerAdapter;
    /**
     * Set by the adapter in getItem or instantiateItem, and null until the pager creates the tab.
     * Every callback checks for null before using it.
     */
    private TerminalFragment terminalFragment = null;
    private DataFragment dataFragment = null;

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progress_layout);
    }

    @Override
    public void onDismissed(final AsyncDialogFragment fragment) {
    }

    @Override
    public void onCancelled(final AsyncDialogFragment fragment) {
    }

    @Override
    public void onConfirmed(final AsyncDialogFragment fragment) {
        // The cast assumes the confirming dialog is the settings fragment opened from the menu.
        final BluetoothDiagnosticSettingsFragment settingsFragment = (BluetoothDiagnosticSettingsFragment) fragment;
        final String keyText = settingsFragment.getKeyText();
        encryptionKey = CryptoUtils.fromHex(keyText);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key typed as hex is parsed, made the live key, then encoded back to hex for storage,
        // so the stored text matches the parsed bytes.
        editor.putString("encryption_key_text", CryptoUtils.toHex(encryptionKey));
        // commit writes synchronously, so the preference is stored by the time this method
        // returns.
        editor.commit();
    }

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the key saved by onConfirmed under the same preference name.
        final String keyString = sharedPreferences.getString("encryption_key_text", "");
        encryptionKey = CryptoUtils.fromHex(keyString);

        setContentView(R.layout.activity_bluetooth_diagnostics_device);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        pagerAdapter = new DiagnosticsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setupToolbar() {
        // The subtitle field and accent color come from the base class. The navigation click ends
        // the activity with its exit transition.
        createToolbar(R.id.toolbar,
                getString(R.string.bluetooth_diagnostics),
                subtitle,
                getAccentColor(),
                true,
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        supportFinishAfterTransition();
                    }
                });
    }

    @Override
    protected void onRxInput(final String readMessage) {
        if (terminalFragment != null) {
            // The prefixes are padded to the same eight-character width, so RX/IN, RX/OUT and TX
            // lines line up in the terminal.
            terminalFragment.appendText("RX/IN:  " + readMessage + "\r\n");
        }
    }

    @Override
    protected void onRxOutput(final String readMessage) {
        if (terminalFragment != null) {
            terminalFragment.appendText("RX/OUT: " + readMessage + "\r\n");
        }
    }

    @Override
    protected void onTxData(final String readMessage) {
        if (terminalFragment != null) {
            terminalFragment.appendText("TX:     " + readMessage + "\r\n");
        }
        // A sent message containing "BS" is treated as a hex payload. For "BS[0A1B]", removing the
        // marker and brackets and trimming leaves "0A1B", which is parsed into bytes for the data
        // tab.
        if (dataFragment != null && readMessage.contains("BS")) {
            final byte[] data = CryptoUtils.fromHex(readMessage.replace("BS", "").replace("[", "").replace("]", "").trim());
            dataFragment.sendBytes(data);

            // When the base class has an input map, it is passed to the data tab after each
            // payload.
            if (objInputMap != null)
                dataFragment.setInputMap(objInputMap);
        }
    }

    @Override
    protected void onConnectionChanged(final boolean isConnected) {
        if (terminalFragment != null) {
            terminalFragment.setSubtitle(getString(isConnected ? R.string.connected : R.string.disconnected));
            terminalFragment.appendText(getString(isConnected ? R.string.connected : R.string.disconnected) + "\r\n");
            terminalFragment.setDeviceName(deviceAddress);
            terminalFragment.setDeviceInfo(refreshInterval);
        }

        // The flag is stored for onCreateOptionsMenu, and invalidateOptionsMenu rebuilds the menu
        // so connect and disconnect swap visibility.
        connected = isConnected;
        invalidateOptionsMenu();
    }

    @Override
    protected void onVoltageReading(double value) {
        if (terminalFragment != null) {
            // The cast truncates toward zero, so a reading of 12.9 is shown as 12.
            terminalFragment.setVoltage((long) value);
        }
    }

    @Override
    protected void onStateChanged(final String state) {
        if (terminalFragment != null) {
            terminalFragment.setSubtitle(state);
            terminalFragment.appendText("STATE: " + state + "\r\n");
        }
    }

    /**
     * Pager for the two tabs. FragmentStatePagerAdapter calls getItem only when it has no saved
     * fragment, but instantiateItem runs each time a page is attached, including after state
     * restoration. Overriding both keeps the activity's fields pointing at the live fragments.
     */
    public class DiagnosticsPagerAdapter extends FragmentStatePagerAdapter {

        public DiagnosticsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            switch (position) {
                case 0:
                    return getString(R.string.terminal);
                case 1:
                    return getString(R.string.data);
            }
            // Positions other than 0 and 1 get no title; getCount keeps the pager within those
            // two.
            return null;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Object item = super.instantiateItem(container, position);
            if (item instanceof TerminalFragment) {
                terminalFragment = (TerminalFragment) item;
            } else if (item instanceof DataFragment) {
                dataFragment = (DataFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    terminalFragment = new TerminalFragment();
                    // The four callbacks let the terminal tab trigger the activity's connect,
                    // disconnect, clear and settings handlers. Each returns null, as
                    // Callable<Void> requires.
                    terminalFragment.setCallbacks(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            onConnectRequested();
                            return null;
                        }
                    }, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            onDisconnectRequested();
                            return null;
                        }
                    }, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            onClearRequested();
                            return null;
                        }
                    }, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            onSettingsRequested();
                            return null;
                        }
                    });
                    return terminalFragment;
                case 1:
                    dataFragment = new DataFragment();
                    return dataFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.bluetooth_diagnostics_device, menu);

        // Exactly one of connect and disconnect is visible, chosen from the flag that
        // onConnectionChanged sets.
        if (connected) {
            menu.findItem(R.id.action_connect).setVisible(false);
            menu.findItem(R.id.action_disconnect).setVisible(true);
        } else {
            menu.findItem(R.id.action_connect).setVisible(true);
            menu.findItem(R.id.action_disconnect).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_settings) {
            final BluetoothDiagnosticSettingsFragment fragment = BluetoothDiagnosticSettingsFragment.newInstance();
            fragment.show(getSupportFragmentManager(), "BluetoothDiagnosticSettingsFragment");
            return true;
        } else if (id == R.id.action_disconnect) {
            connection.stop(null);
            return true;
        } else if (id == R.id.action_connect) {
            if (!connection.isConnected())
                connection.disconnect();

            // Connects to the device address this activity was opened with. The two false flags
            // are passed on unchanged.
            connection.connect(deviceAddress, false, false);
            return true;
        }

        // Items not handled above return false, leaving them to other handlers.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
