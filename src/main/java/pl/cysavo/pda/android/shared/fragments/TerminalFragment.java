/*
 * Keeps the terminal state (log, subtitle, device name, refresh interval, voltage) in fields, so
 * setters work before, during and after the view's life. Each setter stores its value and calls
 * updateViews, which writes all fields to the TextViews once they exist. onCreateView ends with
 * the same call, so a rebuilt view shows everything set so far. Button presses run the stored
 * Callables; an exception from one is appended to the log instead of escaping the click handler.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Callable;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * Terminal page of the diagnostics screen: device name, state, refresh interval and voltage above
 * a scrolling log. Its buttons call the activity's connect, disconnect, clear and settings
 * callbacks; clear also empties the log. Texts set before the view exists are shown once it does.
 */
public class TerminalFragment extends Fragment {

    /**
     * bindButton captures these values when the view is built, so setCallbacks must run before
     * onCreateView for those buttons to act. The clear button reads clearCallback at click time
     * instead.
     */
    private Callable<Void> connectCallback;
    private Callable<Void> disconnectCallback;
    private Callable<Void> clearCallback;
    private Callable<Void> settingsCallback;

    /**
     * Grows with every appendText and is emptied only by the clear button.
     */
    private final StringBuilder log = new StringBuilder();
    private String subtitle;
    private String deviceName;
    /**
     * Boxed so that null means "not reported yet"; updateViews then blanks the line instead of
     * formatting a number.
     */
    private Integer refreshInterval;
    private Long voltage;

    private TextView deviceNameText;
    private TextView subtitleText;
    private TextView deviceInfoText;
    private TextView voltageText;
    private TextView logText;
    private ScrollView logScroll;

    public void setCallbacks(Callable<Void> connect, Callable<Void> disconnect, Callable<Void> clear, Callable<Void> settings) {
        connectCallback = connect;
        disconnectCallback = disconnect;
        clearCallback = clear;
        settingsCallback = settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal, container, false);
        deviceNameText = view.findViewById(R.id.terminal_device_name);
        subtitleText = view.findViewById(R.id.terminal_subtitle);
        deviceInfoText = view.findViewById(R.id.terminal_device_info);
        voltageText = view.findViewById(R.id.terminal_voltage);
        logText = view.findViewById(R.id.terminal_log);
        logScroll = view.findViewById(R.id.terminal_scroll);

        bindButton(view, R.id.terminal_connect, connectCallback);
        bindButton(view, R.id.terminal_disconnect, disconnectCallback);
        view.findViewById(R.id.terminal_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log is emptied and redrawn before the callback runs, so a failure message
                // from the callback lands in the freshly cleared log.
                log.setLength(0);
                updateViews();
                call(clearCallback);
            }
        });
        bindButton(view, R.id.terminal_settings, settingsCallback);

        updateViews();
        return view;
    }

    private void bindButton(View root, int id, final Callable<Void> callback) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(callback);
            }
        });
    }

    private void call(Callable<Void> callback) {
        if (callback == null) {
            return;
        }
        try {
            callback.call();
        } catch (Exception e) {
            // For example, an IOException thrown by the connect callback shows up as its toString
            // followed by a CRLF line end.
            appendText(e.toString() + "\r\n");
        }
    }

    public void appendText(String text) {
        log.append(text);
        updateViews();
        if (logScroll != null) {
            // Posted so the scroll runs after the new text has been laid out; scrolling at once
            // would stop at the old bottom.
            logScroll.post(new Runnable() {
                @Override
                public void run() {
                    logScroll.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        updateViews();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        updateViews();
    }

    public void setDeviceInfo(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        updateViews();
    }

    public void setVoltage(long voltage) {
        this.voltage = voltage;
        updateViews();
    }

    private void updateViews() {
        // logText is null until onCreateView runs; values are kept and shown then.
        if (logText == null) {
            return;
        }
        logText.setText(log);
        subtitleText.setText(subtitle);
        deviceNameText.setText(deviceName);
        deviceInfoText.setText(refreshInterval != null ? getString(R.string.terminal_refresh_interval, refreshInterval) : null);
        voltageText.setText(voltage != null ? getString(R.string.terminal_voltage, voltage) : null);
    }
}
