/*
 * Stand-in for a coffee machine's Bluetooth module (a device): it advertises as an iBeacon under
 * the machine object's UUID, offers the car-module style GATT service (a TX characteristic it
 * notifies from and an RX characteristic the phone writes to), and speaks the machine's JSON
 * commands. Frames both ways are AES (ECB, zero-padded 16-byte blocks) under the object's key,
 * carried as hex text ending in "\n"; answers go out in chunks no longer than one notification.
 * Plain Java: the host (a test) carries the bytes between it and Android's Bluetooth classes.
 *
 * What it answers:
 * - AT_MakeCoffee: takes the order (drink type, settings, payment type, CommandUID) and answers
 *   AT_MakeCoffeeAck with StatusCode 0 (in progress), or 3 (device error) while another drink
 *   is being made.
 * - CoffeeMaker_GetMakeCoffeeStatus: each query for an order moves its brewing one stage on,
 *   from 1 (init) to 6 (done), and answers CoffeeMaker_MakeCoffeeStatus with that stage; with no
 *   cup under the spout the stage stays and 8 (no cup) is answered; an unknown CommandUID gets 7
 *   (error).
 * - CoffeeMaker_GetState: CoffeeMaker_GetStateAck with Status 0 (ready) or 2 (busy).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class CoffeeMachineModule implements GattPeripheral {
    public static final UUID SERVICE = BleCarModule.SERVICE;
    /** The characteristic the phone writes to; it also notifies. */
    public static final UUID RX = BleCarModule.RX;
    /** The characteristic the module notifies its answers from. */
    public static final UUID TX = BleCarModule.TX;
    /** Longest notification the link carries (a 247-byte MTU less the 3-byte header). */
    public static final int CHUNK = 244;

    /** One order the machine took. */
    public static class Order {
        public final String commandUid;
        public final int type;
        public final int paymentType;
        public final JsonObject settings;
        public int stage;

        Order(String commandUid, int type, int paymentType, JsonObject settings) {
            this.commandUid = commandUid;
            this.type = type;
            this.paymentType = paymentType;
            this.settings = settings;
        }
    }

    private final String beaconUuid;
    private final String address;
    private final byte[] key;
    private final StringBuilder incoming = new StringBuilder();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private boolean cupPresent = true;

    /**
     * @param beaconUuid the machine object's UUID, advertised as the iBeacon proximity UUID
     * @param keyHex     the object's encryption key as 32 hex characters
     */
    public CoffeeMachineModule(String beaconUuid, String address, String keyHex) {
        this.beaconUuid = beaconUuid;
        this.address = address;
        this.key = GattPeripheral.fromHex(keyHex);
    }

    public String getAddress() {
        return address;
    }

    public UUID getServiceUuid() {
        return SERVICE;
    }

    public UUID getTxUuid() {
        return TX;
    }

    public UUID getRxUuid() {
        return RX;
    }

    public void setCupPresent(boolean cupPresent) {
        this.cupPresent = cupPresent;
    }

    /** The orders taken, in order. */
    public List<Order> getOrders() {
        return new ArrayList<>(orders.values());
    }

    /** The decrypted commands the phone sent, in order. */
    public List<String> getReceived() {
        return received;
    }

    /** The advertisement: Apple's iBeacon record with the UUID, major 5. */
    public byte[] advertisement() {
        return GattPeripheral.iBeacon(beaconUuid, 5);
    }

    /** The phone wrote the TX client configuration descriptor: the machine has nothing to say to it. */
    public List<String> onConfigWritten(byte[] value) {
        return new ArrayList<>();
    }

    /** The host's clock: the machine reports nothing unasked. */
    public List<String> onTick(long millis) {
        return new ArrayList<>();
    }

    /** The phone wrote bytes to RX; returns the notifications to send from TX. */
    public List<String> onWritten(byte[] value) {
        incoming.append(new String(value, StandardCharsets.US_ASCII));
        List<String> out = new ArrayList<>();
        int end;
        while ((end = incoming.indexOf("\n")) >= 0) {
            String frame = incoming.substring(0, end).trim();
            incoming.delete(0, end + 1);
            if (frame.isEmpty()) {
                continue;
            }
            String command;
            try {
                command = decrypt(GattPeripheral.fromHex(frame));
            } catch (Exception e) {
                continue;
            }
            received.add(command);
            JsonObject answer = answer(command);
            if (answer != null) {
                out.addAll(frames(answer.toString()));
            }
        }
        return out;
    }

    private JsonObject answer(String command) {
        JsonObject request;
        try {
            request = JsonParser.parseString(command).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
        String name = request.has("Command") ? request.get("Command").getAsString() : "";
        JsonObject params = request.has("Params") && request.get("Params").isJsonObject() ? request.getAsJsonObject("Params") : new JsonObject();
        JsonObject answerParams = new JsonObject();
        answerParams.addProperty("TimeStamp", System.currentTimeMillis() / 1000);
        JsonObject answer = new JsonObject();
        if ("AT_MakeCoffee".equals(name)) {
            String uid = params.has("CommandUID") ? params.get("CommandUID").getAsString() : null;
            answer.addProperty("Command", "AT_MakeCoffeeAck");
            if (busy()) {
                answerParams.addProperty("StatusCode", 3);
            } else {
                Order order = new Order(uid, params.get("Type").getAsInt(), params.get("PaymentType").getAsInt(),
                        params.has("CoffeeParams") && params.get("CoffeeParams").isJsonObject() ? params.getAsJsonObject("CoffeeParams") : new JsonObject());
                orders.put(uid, order);
                answerParams.addProperty("StatusCode", 0);
            }
            answerParams.addProperty("CommandUID", uid);
        } else if ("CoffeeMaker_GetMakeCoffeeStatus".equals(name)) {
            String uid = params.has("CommandUID") && !params.get("CommandUID").isJsonNull() ? params.get("CommandUID").getAsString() : null;
            Order order = uid != null ? orders.get(uid) : null;
            answer.addProperty("Command", "CoffeeMaker_MakeCoffeeStatus");
            if (order == null) {
                answerParams.addProperty("Status", 7);
            } else if (!cupPresent && order.stage < 6) {
                answerParams.addProperty("Status", 8);
            } else {
                order.stage = Math.min(6, order.stage + 1);
                answerParams.addProperty("Status", order.stage);
            }
            answerParams.addProperty("CommandUID", uid);
        } else if ("CoffeeMaker_GetState".equals(name)) {
            answer.addProperty("Command", "CoffeeMaker_GetStateAck");
            answerParams.addProperty("Status", busy() ? 2 : 0);
            answerParams.addProperty("StatusCode", 0);
        } else {
            return null;
        }
        answer.add("Params", answerParams);
        return answer;
    }

    private boolean busy() {
        for (Order order : orders.values()) {
            if (order.stage < 6) {
                return true;
            }
        }
        return false;
    }

    /** Encrypts one answer line and cuts its hex text into notifications; the last ends in "\n". */
    private List<String> frames(String line) {
        return GattPeripheral.encryptedFrames(key, line, CHUNK);
    }

    private String decrypt(byte[] data) throws GeneralSecurityException {
        byte[] plain = GattPeripheral.aes(Cipher.DECRYPT_MODE, key, data);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (byte b : plain) {
            if (b != 0) {
                text.write(b);
            }
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8).trim();
    }
}
