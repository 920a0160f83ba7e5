/*
 * Stand-in for what a Bluetooth LE device shows over the air (the shape the car module and the
 * coffee machine module share): its address and advertisement, the one GATT service with the
 * characteristic it notifies from (TX) and the one the phone writes to (RX), and its answers to
 * what the phone does. Plain Java: the host (a test) carries the bytes between it and Android's
 * Bluetooth classes.
 */
package standin;

import java.util.List;
import java.util.UUID;

public interface GattPeripheral {
    String getAddress();

    /** The advertisement record's bytes, as a scan hears them. */
    byte[] advertisement();

    /** The device's own service. */
    UUID getServiceUuid();

    /** The characteristic the device notifies its answers from. */
    UUID getTxUuid();

    /** The characteristic the phone writes to. */
    UUID getRxUuid();

    /** The phone wrote the TX client configuration descriptor; returns the notifications to send. */
    List<String> onConfigWritten(byte[] value);

    /** The phone wrote to RX; returns the notifications to send. */
    List<String> onWritten(byte[] value);

    /** The host's clock reads millis; returns the notifications due. */
    List<String> onTick(long millis);
}
