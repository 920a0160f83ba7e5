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
import javax.crypto.spec.SecretKeySpec;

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
        this.key = fromHex(keyHex);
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

    /** The advertisement: flags, then Apple's iBeacon record with the UUID, major 5, minor 1, power -59. */
    public byte[] advertisement() {
        UUID uuid = UUID.fromString(beaconUuid);
        byte[] record = new byte[3 + 27];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 26;
        record[4] = (byte) 0xFF;
        record[5] = 0x4C;
        record[6] = 0x00;
        record[7] = 0x02;
        record[8] = 0x15;
        for (int i = 0; i < 8; i++) {
            record[9 + i] = (byte) (uuid.getMostSignificantBits() >>> (56 - 8 * i));
            record[17 + i] = (byte) (uuid.getLeastSignificantBits() >>> (56 - 8 * i));
        }
        record[25] = 0;
        record[26] = 5;
        record[27] = 0;
        record[28] = 1;
        record[29] = (byte) -59;
        return record;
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
                command = decrypt(fromHex(frame));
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
        String hex;
        try {
            hex = toHex(encrypt(line + "\n"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        String text = hex + "\n";
        List<String> out = new ArrayList<>();
        for (int i = 0; i < text.length(); i += CHUNK) {
            out.add(text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
        return out;
    }

    private byte[] encrypt(String text) throws GeneralSecurityException {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(padded);
    }

    private String decrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] plain = cipher.doFinal(data);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (byte b : plain) {
            if (b != 0) {
                text.write(b);
            }
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    private static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
